/*
 * Drives the camera's torch through the deprecated Camera API. init opens the camera once and
 * shows an error dialog when none can be opened; turnOn sets torch mode and starts a preview once
 * per opened camera; turnOff sets flash mode off; destroy releases the camera. The camera opened
 * in the constructor is shared by all calls, and turnOn reopens it through init after destroy.
 * available is cleared on failure and never set back to true.
 */
package com.garmerex.gdpc.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

@SuppressWarnings("deprecation")
public class FlashLight {
	private Camera mCamera;
	private Camera.Parameters mParams;
    private boolean on = false;
    private boolean available = true;
    boolean isPreview = false;
    private Context mContext;
	
    public FlashLight(Context c) {
        mContext = c;
        init();
    }

    public boolean isOn() {
        return on;
    }

    public boolean isAvailable() {
        return available;
    }

    public void init() {
        if (mCamera == null) {
            try {
                // Camera.open with no argument opens the first back-facing camera and returns null
                // when the device has none, which the next check handles.
                mCamera = Camera.open();
                if (mCamera == null) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("Error")
                            .setMessage("There was no flash light detected")
                            .setPositiveButton("Okay", null)
                            .show();
                    available = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                new AlertDialog.Builder(mContext)
                        .setTitle("Error")
                        .setMessage("There was a problem starting the flash light")
                        .setPositiveButton("Okay", null)
                        .show();
                available = false;
            }
        }
    }

    /**
     * Attaches a surface and starts the preview; failures are only printed.
     */
    public void setPreviewDisplay(SurfaceHolder surface) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(surface);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void startPreview() {
        if (mCamera != null) {
            // Turns the preview 90 degrees before it starts.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        }
    }
    
    public void toggleFlash() {
        // Uses the on flag kept by turnOn and turnOff; when turnOn gets no camera, on stays false,
        // so the next toggle tries turnOn again.
        if (!on) {
            turnOn();
        } else {
            turnOff();
        }
    }
    public void turnOn() {
        init();
        if (mCamera != null) {
            // Parameters are read fresh each time, so the camera's other settings are kept and
            // only the flash mode changes.
            mParams = mCamera.getParameters();
            mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(mParams);

            // Some devices only light the torch while a preview runs, so one is started the first
            // time for each opened camera.
            if (!isPreview) {
                mCamera.startPreview();
                isPreview = true;
            }
            on = true;
        }
    }
    public void turnOff() {
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            // The preview is left running, so a later turnOn on the same camera skips starting it
            // again.
            mCamera.setParameters(mParams);
            on = false;
        }
    }


    /**
     * Frees the camera for other apps; isPreview is cleared, so turnOn later starts the preview of
     * the reopened camera.
     */
    public void destroy() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        isPreview = false;
        on = false;
    }

	
	
}
