package info;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import app.util.CommonUtil;

/**
 * A spot marker of the voice skin ("聖地"): position, skin icon file name and description, taken
 * from a location entry of cond.dat. icon is null when the skin image cannot be loaded.
 */
public class InfoPlace {
    public LatLng location;
    public String imageName;
    public String comment;
    public Bitmap icon;

    public InfoPlace(LatLng location, String imageName, String comment) {
        this.location = location;
        this.imageName = imageName;
        this.comment = comment;
        this.icon = CommonUtil.loadSkinBitmap(imageName);
    }
}
