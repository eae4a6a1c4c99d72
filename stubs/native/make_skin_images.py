#!/usr/bin/env python3
"""Makes the placeholder images of the default skin (skinNNNN/image/data/*.png): one plain solid
shape each, colours that tell the pieces apart. Standard library only.

Usage: python3 stubs/native/make_skin_images.py [outdir]   (default src/main/skin/skin0000/image/data)
"""
import os
import struct
import sys
import zlib


def png(w, h, shape, rgba):
    def inside(x, y):
        u, v = (x + 0.5) / w, (y + 0.5) / h
        if shape == "rect":
            return True
        if shape == "circle":
            return (u - .5) ** 2 + (v - .5) ** 2 <= .25
        if shape.startswith("circle"):              # circle60 = circle of 60 % size
            r = int(shape[6:]) / 200
            return (u - .5) ** 2 + (v - .5) ** 2 <= r * r
        # triangles pointing up / down / left / right
        a, b = {"up": (u, v), "down": (u, 1 - v), "left": (v, u), "right": (v, 1 - u)}[shape]
        return abs(a - .5) <= b / 2
    rows = b"".join(b"\0" + b"".join(bytes(rgba) if inside(x, y) else b"\0\0\0\0" for x in range(w))
                    for y in range(h))

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def hexc(s, a=255):
    return (int(s[0:2], 16), int(s[2:4], 16), int(s[4:6], 16), a)


GREY, LIGHT, WHITE = "9E9E9E", "EEEEEE", "FAFAFA"
IMAGES = {}  # name -> (w, h, shape, colour)


def add(names, w, h, shape, colour):
    for n in names.split():
        IMAGES[n + ".png"] = (w, h, shape, colour)


# Character (FragmentMain): idle 00, animation codes 01-05 of the voice texts; frames grow.
CHARA = ["F48FB1", "FF9800", "FFEB3B", "9C27B0", "009688", "3F51B5"]
add("00_00", 96, 96, "circle", CHARA[0])
for code, colour in enumerate(CHARA):
    for frame in range(1, 8 if code == 1 else 4):
        add("%02d_%02d" % (code, frame), 96, 96, "circle%d" % (70 + 10 * (frame % 3)), colour)
add("img_map_thumb_sena_close", 64, 64, "circle", CHARA[1])
# Panels and backgrounds: light, so the dark text colours of dispParm.xml stay readable.
add("img_bg_map_bottom_wordsarea img_bg_navitext img_bg_txt_next img_bg_txt_next_h", 128, 48, "rect", WHITE)
add("btn_searchbox btn_searchbox_h img_bg_searchlist_whole img_bg_searchlist_top img_bg_searchlist_mid "
    "img_bg_searchlist_bottom img_bg_searchlist_bottom_more", 128, 48, "rect", "F5F5F5")
add("img_bg_menu img_bg_menu_h img_bg_flame img_bg_flame_h img_bg_bnr_menu img_bg_map_speed "
    "img_bg_routeselect img_bg_routeselect_h img_bg_map_bottom_searchroute img_bg_map_bottom_searchroute_h "
    "img_bg_map_bottom_register_01 img_bg_map_bottom_register_02 img_bg_map_bottom_register_h",
    128, 64, "rect", LIGHT)
add("img_bg_header_shadow img_bg_header_noshadow img_bg_header_navi img_bg_header_navi_h img_bg_navi "
    "img_bg_navi_h", 128, 48, "rect", "E3F2FD")
add("img_bg_routeselect_car img_bg_routeselect_car_h", 128, 48, "rect", "BBDEFB")
add("img_bg_routeselect_walk img_bg_routeselect_walk_h", 128, 48, "rect", "C8E6C9")
add("img_bg_routeselect_startnavi_h", 128, 48, "rect", "A5D6A7")
# Map markers: start green, goal red, home blue, spot orange, here cyan, car/walk.
add("img_map_start img_map_start_h", 48, 48, "circle", "2E7D32")
add("img_map_goal img_naviarrow_goal img_naviarrow_goal_h", 48, 48, "circle", "D32F2F")
add("img_map_home img_naviarrow_house img_naviarrow_house_h", 48, 48, "circle", "1565C0")
add("img_map_spot", 48, 48, "circle", "EF6C00")
add("spot", 48, 48, "circle", "C2185B")
add("spot_s", 24, 24, "circle", "C2185B")
add("img_map_here", 32, 32, "circle", "00B8D4")
add("img_map_car", 48, 48, "up", "0D47A1")
add("img_map_walk", 32, 32, "circle", "00897B")
# Map widget buttons.
add("btn_map_compass_bg", 64, 64, "circle", WHITE)
add("btn_map_compass", 64, 64, "up", "E53935")
add("btn_map_northup", 64, 64, "up", "616161")
add("btn_map_returnhere", 64, 64, "circle", "00B8D4")
add("btn_map_menu", 64, 64, "rect", "455A64")
add("btn_searchbox_route", 64, 64, "rect", "43A047")
add("btn_searchbox_mike", 48, 48, "circle", "1E88E5")
add("btn_searchbox_delete btn_delete", 48, 48, "circle", "E53935")
add("btn_map_register_spot btn_map_register_spot_h", 64, 64, "rect", "FB8C00")
add("btn_map_register_myhome btn_map_register_myhome_h", 64, 64, "rect", "1E88E5")
add("btn_map_speedup", 64, 64, "up", "43A047")
add("btn_map_speeddw", 64, 64, "down", "43A047")
add("btn_map_speedup_max", 64, 64, "up", "C8E6C9")
add("btn_map_speeddw_max", 64, 64, "down", "C8E6C9")
add("btn_map_navi_header_prev", 48, 48, "left", "546E7A")
add("btn_map_navi_header_next", 48, 48, "right", "546E7A")
add("btn_map_searchroute btn_routeselect_startnavi", 96, 48, "rect", "43A047")
add("btn_routeselect_startdemo", 96, 48, "rect", "FDD835")
add("btn_map_routechange", 64, 64, "rect", "8E24AA")
add("btn_routeselect_edit", 64, 64, "rect", "78909C")
# Route choice and route type: "on" in colour, "off" grey, "van" (not available) pale.
add("btn_routeselect_number_on btn_routeselect_number1_on", 48, 48, "circle", "1E88E5")
add("btn_routeselect_number2_on", 48, 48, "circle", "43A047")
add("btn_routeselect_number3_on", 48, 48, "circle", "FB8C00")
add("btn_routeselect_number_off btn_routeselect_number1_off btn_routeselect_number2_off "
    "btn_routeselect_number3_off", 48, 48, "circle", GREY)
add("btn_map_routetype_pay_on btn_map_routetype_nomal_on icon_route_car_on icon_route_walk_on",
    64, 48, "rect", "1E88E5")
add("btn_map_routetype_pay_off btn_map_routetype_nomal_off icon_route_car_off icon_route_walk_off",
    64, 48, "rect", GREY)
add("btn_map_routetype_pay_van btn_map_routetype_nomal_van", 64, 48, "rect", "E0E0E0")
# Menu buttons, each its own colour.
for name, colour in [("twitter", "29B6F6"), ("spot", "FB8C00"), ("panoramic", "7CB342"),
                     ("panoramic_cancel", "9E9D24"), ("news", "5C6BC0"), ("navistop", "E53935"),
                     ("edit_navi", "8D6E63"), ("edit", "A1887F"), ("demostop", "F4511E"),
                     ("demostart", "FDD835"), ("charachange", "EC407A")]:
    add("btn_menu_" + name, 96, 64, "rect", colour)
# Search lists: result blue, history grey, spot orange.
add("icon_searchlist_result img_searchlist_item_result", 48, 48, "rect", "1E88E5")
add("icon_searchlist_history img_searchlist_item_history", 48, 48, "rect", "757575")
add("icon_searchlist_spot img_searchlist_item_spot", 48, 48, "rect", "FB8C00")
add("btn_searchlist_register_here", 64, 48, "rect", "00ACC1")
add("btn_searchlist_home btn_searchlist_home_edit", 64, 48, "rect", "1E88E5")
# Guidance arrows (DirectionConditions.iconFileByCode) and their landscape "_h" twins.
for names, shape, colour in [
        ("straight up marge keep-left keep-right road Bridge_up escalator_up elevator_up", "up", "1565C0"),
        ("down uturn-left uturn-right Bridge_down escalator_down elevator_down", "down", "6A1B9A"),
        ("turn-left turn-slight-left turn-sharp-left fork-left ramp-left roundabout-left", "left", "1565C0"),
        ("turn-right turn-slight-right turn-sharp-right fork-right ramp-right roundabout-right", "right", "1565C0"),
        ("ferry ferry-train oudan", "rect", "00838F")]:
    for n in names.split():
        add("img_naviarrow_%s img_naviarrow_%s_h" % (n, n), 64, 64, shape, colour)
for i, shape in enumerate(["up", "right", "down", "left"] * 2, 1):
    add("turn_w%d turn_w%d_h" % (i, i), 64, 64, shape, "2E7D32" if i <= 4 else "AD1457")


def main():
    out = sys.argv[1] if len(sys.argv) > 1 else "src/main/skin/skin0000/image/data"
    os.makedirs(out, exist_ok=True)
    for name, (w, h, shape, colour) in sorted(IMAGES.items()):
        with open(os.path.join(out, name), "wb") as f:
            f.write(png(w, h, shape, hexc(colour)))


if __name__ == "__main__":
    main()
