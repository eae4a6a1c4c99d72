#!/usr/bin/env python3
"""Makes the default skin's voice data for the voice library stand-in (maplusPlus.c):
voice.dat (guide lines, kind 1), info.dat (info lines, kind 0) in the format documented at the
top of maplusPlus.c, and cond.dat (the info-line conditions VoiceInfoManager reads).
Sounds are short generated tones (22050 Hz mono 16-bit WAV).

Usage: python3 stubs/native/make_voice_data.py [outdir]   (default src/main/skin/skin0000/sound)
"""
import math
import os
import struct
import sys

RATE = 22050

# Guide cue ids (voice.dat): every id GuideTable, StepVoice, guidance.Route and
# VoiceController.playGuides can ask for. Text is "<animCode>,<text>".
DISTANCE_TEXT = {14: "6km先", 15: "5km先", 60: "4.5km先", 16: "4km先", 61: "3.5km先",
                 17: "3km先", 62: "2.5km先", 18: "2km先", 63: "1.5km先", 19: "1km先",
                 20: "900m先", 21: "800m先", 22: "700m先", 23: "600m先", 24: "500m先",
                 25: "400m先", 26: "300m先", 27: "200m先", 28: "100m先", 10: "20m先"}
GUIDE_IDS = sorted(set(DISTANCE_TEXT) | {
    0, 1, 5, 6, 7, 11, 12, 30, 31, 32, 35, 36, 37, 38, 39, 40, 48, 49, 50, 55, 67, 68, 71, 73,
    82, 83, 84, 85, 86, 87, 88, 89, 94, 95, 96, 97, 98, 100})
GUIDE = [(i, "1," + DISTANCE_TEXT.get(i, "案内 %d" % i)) for i in GUIDE_IDS]

# Info lines (info.dat). 1-4: "the character advances" (friendliness rank + 1); 6-10: character
# tap (6 at friendliness 0, else rank + 6; 6 is also the "voice present" check); 101 and 2xx:
# the lines cond.dat chooses. Several entries with one id are its variants.
INFO = [
    (1, "2,その調子で進もう！"), (2, "2,順調だね。"), (3, "1,次の角まで一緒に行こう。"),
    (4, "1,安全運転でね。"),
    (6, "1,こんにちは！"), (6, "2,呼んだ？"), (6, "3,どうしたの？"),
    (7, "2,いつもありがとう。"), (8, "1,今日はどこへ行く？"), (9, "4,久しぶりだね。"),
    (10, "5,ずっと待ってたよ。"),
    (101, "2,はじめまして！よろしくね。"),
    (201, "1,おはようございます。"), (202, "1,こんにちは。"), (203, "5,こんばんは。"), (204, "4,夜ふかしだね。"),
    (211, "2,もうすぐ新しい年だね。"), (212, "3,記念の期間だよ！"),
    (221, "2,今日は日曜日だね。"),
    (231, "4,東京駅の近くだよ。"), (232, "4,大阪駅の近くだよ。"),
    (241, "2,3回目の起動だね。"), (251, "2,また会えたね。"), (261, "3,ルートを引き直したよ。"),
    (271, "2,お誕生日おめでとう！"),
]

# cond.dat: one line per condition, 38 tab-separated columns ("-1" = unset), and for map spots
# 3 more (radius in m, icon file, description). Column meanings as VoiceInfoManager reads them:
COLUMNS = [
    "id", "chance",        # 1 info id; 2 chance in percent (> 0; 100 = always)
    "maxPlays",            # 3 plays allowed (counted per play; unset = no cap)
    "dateFrom", "dateTo",  # 4-5 MMDD (may wrap past the year end) or yyyyMMdd
    "timeFrom", "timeTo",  # 6-7 HHMM, kk hours (00:30 is 2430)
    "weekday",             # 8 1 = Sunday .. 7 = Saturday
    "lat", "lng",          # 9-10 map spot (with radius, column 39)
    "loginCount",          # 11 login count equals
    "minSinceStart",       # 12 minutes since the app started >=
    "minSincePlay",        # 13 minutes since the last play >=
    "elapsedMin",          # 14 elapsed minutes >=
    "tripMeter",           # 15 trip meter >=
    "guideDist",           # 16 guide distance >=
    "speedMin", "speedMax",  # 17-18 speed within
    "altitude",            # 19 altitude within value .. value + 200
    "roadKind",            # 20 road kind equals
    "roadKindApp",         # 21 road kind (app) equals
    "battery",             # 22 battery within value +- 5
    "totalDistMax",        # 23 total distance > 0 and <=
    "friendly",            # 24 friendliness equals (0..4)
    "birthday",            # 25 today is the birthday (value unused)
    "useTime",             # 26 total use time within value .. value + 30
    "odometer",            # 27 odometer within value .. value + 10000
    "reroutes",            # 28 reroute count >= (resets it)
    "gpsCount", "headingCount",  # 29-30 read, not checked
    "never1",              # 31 any value: never matches
    "moving",              # 32 any value: guidance active
    "never2",              # 33 any value: never matches
    "stoppedFor",          # 34 stopped for (value) time
    "zone",                # 35 location reached (speed column 17, value)
    "timeReached",         # 36 time reached (value)
    "gpsAltMin",           # 37 GPS altitude >=
    "cooldown",            # 38 seconds since the last play >=
]
COND = [
    # Spots first: on passes that take only active (spot) entries, and before the others.
    dict(id=231, chance=100, lat=35.681236, lng=139.767125, cooldown=600,
         spot=(300, "spot.png", "Tokyo Station")),
    dict(id=232, chance=100, lat=34.702485, lng=135.495951, cooldown=600,
         spot=(300, "spot.png", "Osaka Station")),
    # Time-of-day greetings: together they cover the whole day (kk hours: 00:30 is 2430).
    dict(id=201, chance=100, timeFrom=500, timeTo=1059, cooldown=3600),
    dict(id=202, chance=100, timeFrom=1100, timeTo=1759, cooldown=3600),
    dict(id=203, chance=100, timeFrom=1800, timeTo=2459, cooldown=3600),
    dict(id=204, chance=100, timeFrom=100, timeTo=459, cooldown=3600),
    dict(id=101, chance=100, maxPlays=1),
    dict(id=211, chance=100, dateFrom=1226, dateTo=105, maxPlays=1),
    dict(id=212, chance=100, dateFrom=20250401, dateTo=20250430, maxPlays=1),
    dict(id=221, chance=100, weekday=1, maxPlays=1),
    dict(id=241, chance=100, loginCount=3, maxPlays=1),
    dict(id=251, chance=100, friendly=4, maxPlays=1),
    dict(id=261, chance=100, reroutes=2),
    dict(id=271, chance=100, birthday=1, maxPlays=1),
]


def wav(freq, seconds):
    n = int(RATE * seconds)
    fade = int(RATE * 0.01)
    samples = bytearray()
    for i in range(n):
        env = min(1.0, i / fade, (n - 1 - i) / fade)
        samples += struct.pack("<h", int(9000 * env * math.sin(2 * math.pi * freq * i / RATE)))
    header = (b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVE"
              + b"fmt " + struct.pack("<IHHIIHH", 16, 1, 1, RATE, RATE * 2, 2, 16)
              + b"data" + struct.pack("<I", len(samples)))
    return header + bytes(samples)


def voice_file(lines, seconds):
    table, blobs = [], bytearray()
    base = 12 + 20 * len(lines)
    for n, (vid, text) in enumerate(lines):
        sound = wav(440 + 20 * (vid % 24) + 60 * n % 180, seconds)
        data = text.encode("utf-8")
        table.append(struct.pack("<iIIII", vid, base + len(blobs), len(sound),
                                 base + len(blobs) + len(sound), len(data)))
        blobs += sound + data
    return b"MPVD" + struct.pack("<II", 1, len(lines)) + b"".join(table) + bytes(blobs)


def cond_line(c):
    cols = [str(c.get(name, -1)) for name in COLUMNS]
    if "spot" in c:
        cols += [str(v) for v in c["spot"]]
    return "\t".join(cols)


def main():
    out = sys.argv[1] if len(sys.argv) > 1 else "src/main/skin/skin0000/sound"
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "voice.dat"), "wb") as f:
        f.write(voice_file(GUIDE, 0.1))
    with open(os.path.join(out, "info.dat"), "wb") as f:
        f.write(voice_file(INFO, 0.2))
    with open(os.path.join(out, "cond.dat"), "w", encoding="utf-8", newline="\n") as f:
        f.write("".join(cond_line(c) + "\n" for c in COND))


if __name__ == "__main__":
    main()
