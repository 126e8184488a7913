/*
 * Shows a static map picture in a plain ImageView, loaded with Universal Image Loader from the
 * Google Static Maps API. onCreateView builds the centre-cropped view. onActivityCreated then sets
 * a tiled placeholder background, builds the display options and notifies the listener.
 * reloadImage depends on both the view and those options. Callers set coordinates and zoom through
 * setLatLng and setZoom, then call reloadImage to fetch a picture for those values.
 */
package com.garmerex.gdpc.main.hzd.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmerex.gdpc.main.hzd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Fragment to display a simple static map image. Displays
 * an image from Google Maps Static Maps API.
 *
 */
public class FallbackMapFragment extends Fragment {
    private OnMapCreatedListener onMapCreatedListener;
    private ImageView mapImage;
    private DisplayImageOptions mapOptions;
    /**
     * These values only take effect when reloadImage builds the URL, because the setters do not
     * reload anything. The defaults request centre 0,0 at zoom 1.
     */
    private double latitude = 0d;
    private double longitude = 0d;
    private int zoom = 1;

    public interface OnMapCreatedListener {
        public void onMapCreated();
    }

    public void setOnMapCreatedListener(OnMapCreatedListener onMapCreatedListener) {
        this.onMapCreatedListener = onMapCreatedListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Display tiled placeholder graphic whilst loading
        mapImage.setBackgroundResource(R.drawable.fallback_map_tiled_bg);

        // Build universal image loader settings
        mapOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading()
            .displayer(new FadeInBitmapDisplayer(800))
            .build();

        // The listener fires only after the view and mapOptions exist, so a listener can safely
        // call setLatLng, setZoom and reloadImage from here.
        onMapCreated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapImage = new ImageView(getActivity());
        mapImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mapImage;
    }

    private void onMapCreated() {
        if (onMapCreatedListener != null) {
            onMapCreatedListener.onMapCreated();
        }
    }

    /**
     * Builds the URL from the current fields with %s. For example, latitude 51.5, longitude -0.12
     * and zoom 10 give center=51.5,-0.12&zoom=10. The size is 640x640 with scale 2.
     */
    public void reloadImage() {
        // Build maps API URL
        String url = String.format(
                "http://maps.googleapis.com/maps/api/staticmap?center=%s,%s&zoom=%s&size=640x640&scale=2&sensor=false",
                latitude,
                longitude,
                zoom
            );

        // Cancelling the pending task for this view first stops an earlier, slower request from
        // replacing the newer image.
        ImageLoader.getInstance().cancelDisplayTask(mapImage);
        ImageLoader.getInstance().displayImage(url, mapImage, mapOptions);
    }

    public void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
