package com.garmerex.gdpc.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

/**
 * Utility class used to interface with the device's default camera flash (a.k.a. the "torch"), which can be turned on and off.
 */
public final class Flashlight {

    /**
     * Any value other than ON or OFF makes turn and strobe do nothing beyond switching off the
     * other mode.
     */
    public static final int ON = 1;
    public static final int OFF = 0;
    /**
     * All state is static, so it is shared by every caller in the process. The camera is held open
     * from a successful turn(ON) until turn(OFF).
     */
    private static Camera camera;
    private static Camera.Parameters cameraParameters;
    private static boolean isFlashOn;
    private static boolean isStrobeOn;
    private static StrobeRunner strobeRunner;

    /**
     * @param ctx A Context instance
     * @return Whether the hardware component is available to the app.
     */
    public static boolean isAvailable(Context ctx) {

        boolean hasFlash = false;

        // A null context throws instead of returning false.
        if (ctx == null) {
            throw new IllegalArgumentException("Context cannot be null!");
        }

        Context appContext = ctx.getApplicationContext();

        if (appContext != null) {

            PackageManager pm = appContext.getPackageManager();

            if (pm != null) {
                hasFlash = (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
            }
        }

        return hasFlash;
    }

    /**
     * Method to return the state of the flash.
     *
     * @return Whether the flash is in an ON state
     */
    public static boolean isFlashOn() {

        return isFlashOn;
    }

    /**
     * Method to return the state of the strobe.
     *
     * @return Whether the strobe is in an ON state
     */
    public static boolean isStrobeOn() {

        return isStrobeOn;
    }

    /**
     * Method to turn the device's flash on or off.
     *
     * @param state Int value of two possible states: ON or OFF
     */
    public static void turn(int state) {

        // Torch and strobe are mutually exclusive; each switches the other off first. Both check
        // their flag before calling, so the two never recurse into each other indefinitely.
        if (isStrobeOn) {
            strobe(Flashlight.OFF);
        }

        if (state == Flashlight.ON && !isFlashOn) {

            // If the camera cannot be opened, isFlashOn stays false and the call does nothing.
            if (ensureCameraParametersExist()) {

                // Get camera parameters...
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                // Turn the flash ON
                camera.setParameters(cameraParameters);
                isFlashOn = true;
            }

        } else if (state == Flashlight.OFF && isFlashOn) {

            // Turn the flash OFF
            camera.release();
            // Cleared so the next turn(ON) opens the camera again.
            camera = null;
            isFlashOn = false;
        }
    }

    /**
     * Method to control a "strobe" of the device's flash.
     *
     * @param state Int value of two possible states: ON or OFF
     */
    public static void strobe(int state) {

        if (isFlashOn) {
            turn(Flashlight.OFF);
        }

        if (state == Flashlight.ON && !isStrobeOn) {

            strobeRunner = new StrobeRunner();
            // Each toggle waits 67 ms, so one full on/off cycle takes about 134 ms, roughly 7.5
            // flashes per second.
            strobeRunner.setDelay(67);
            // The first toggle runs on the calling thread. Later toggles run on the handler's
            // looper.
            strobeRunner.run();

            isStrobeOn = true;

        } else if (state == Flashlight.OFF && isStrobeOn) {

            if (strobeRunner != null) {
                strobeRunner.cancel();
                strobeRunner = null;
            }

            isStrobeOn = false;
        }
    }

    /**
     * Method to initialise the camera used to control the device's camera flash. WARNING: This should never be called by the main UI thread but run on a Handler instead.
     *
     * @return true if the camera can be successfully opened and its parameters returned.
     */
    private static boolean ensureCameraParametersExist() {

        boolean isSuccessful = false;

        try {

            if (camera == null) {
                // Camera.open() returns null when there is no back-facing camera, and throws if
                // the camera is in use.
                camera = Camera.open();
            }

            if (camera != null) {
                cameraParameters = camera.getParameters();
                isSuccessful = true;
            }

        } catch (RuntimeException ex) {
            Log.e("Flashlight", "Flashlight is unavailable! " + ex.getMessage());
        }

        return isSuccessful;
    }

    private static class StrobeRunner implements Runnable {

        /**
         * Bound to the looper of the thread that first creates a StrobeRunner, which must have a
         * Looper or this throws.
         */
        private static Handler handler = new Handler();
        private long delayMillis;
        private boolean isLampOn;
        private Camera strobeCam;

        @Override
        public void run() {

            if (strobeCam == null) {

                // As in turn, a camera that can't be opened (open returns null with no back
                // camera, and throws while it is in use) leaves the strobe dark.
                try {
                    strobeCam = Camera.open();
                } catch (RuntimeException ex) {
                    Log.e("Flashlight", "Flashlight is unavailable! " + ex.getMessage());
                }
                if (strobeCam == null) {
                    return;
                }
                Camera.Parameters cameraParameters = strobeCam.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                strobeCam.setParameters(cameraParameters);
            }

            if (isLampOn) {
                // With torch mode set, starting and stopping the preview switches the light on and
                // off.
                strobeCam.stopPreview();
            } else {
                strobeCam.startPreview();
            }

            isLampOn = !isLampOn;

            // Reschedules itself until cancel() removes it.
            handler.postDelayed(this, delayMillis);
        }

        public void setDelay(long delayMillis) {

            this.delayMillis = delayMillis;
        }

        public void cancel() {

            // Callbacks must be removed first. Otherwise a pending run() would find strobeCam null
            // and reopen the camera after release.
            handler.removeCallbacks(this);
            if (strobeCam != null) {
                strobeCam.stopPreview();
                strobeCam.release();
                strobeCam = null;
            }
        }
    }

}
