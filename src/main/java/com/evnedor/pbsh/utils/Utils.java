/*
 * Builds the JSON camera settings handed to a face-verification component. getZolozConfig always
 * writes a power mode and a face mode, then reads Build.MODEL and adds the camera IDs, rotation
 * angles and mirror flags chosen for that model; keys prefixed with sup describe a second camera.
 * A model not listed gets only the two common keys. getZolozConfigTest returns one fixed set of
 * the same keys whatever the device.
 */
package com.evnedor.pbsh.utils;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Compares Build.MODEL exactly and case-sensitively against each branch in order, and only the
     * first match adds its keys, so supporting another device means adding a branch or a name to
     * an existing condition.
     */
    public static JSONObject getZolozConfig() {

        JSONObject faceConfig = new JSONObject();
        try {
            faceConfig.put("toygerPowerMode", 0);
            faceConfig.put("faceMode", "idverify");

            String model = Build.MODEL;

            // Camera and angle settings depend on the device model
            if (model.equals("TPS980P")) {
                faceConfig.put("cameraID", 0);
                faceConfig.put("supCameraID", 1);
                faceConfig.put("algorithmAngle", 90);

                faceConfig.put("isMirror",false);
                faceConfig.put("supIsMirror", false);

                faceConfig.put("isDisplayMirror", true);
                faceConfig.put("supIsDisplayMirror", true);

                faceConfig.put("supAlgorithmAngle", 90);
                faceConfig.put("displayAngle", 0);
                faceConfig.put("supDisplayAngle", 0);
            } else if (model.equals("F2A")) {
                faceConfig.put("cameraID", 0);
                faceConfig.put("supCameraID", 1);
                faceConfig.put("algorithmAngle", 270);
                faceConfig.put("supAlgorithmAngle", 270);
                faceConfig.put("isMirror", false);
                faceConfig.put("supIsMirror", false);

                faceConfig.put("isDisplayMirror", true);
                faceConfig.put("supIsDisplayMirror", true);

                faceConfig.put("displayAngle", 0);
                faceConfig.put("supDisplayAngle", 0);
            } else if (model.equals("TPS950D")) {
                faceConfig.put("cameraID", 0);
                // solutionWidth appears only in this branch among the shown configurations.
                faceConfig.put("solutionWidth", 640);
                faceConfig.put("algorithmAngle", 270);
                faceConfig.put("displayAngle", 90);
                faceConfig.put("isMirror", false);
                faceConfig.put("isDisplayMirror", true);
            } else if (model.equals("D2")) {
                faceConfig.put("cameraID", 0);
                faceConfig.put("supCameraID", 1);
                faceConfig.put("algorithmAngle", 0);
                faceConfig.put("supAlgorithmAngle", 0);

                faceConfig.put("isMirror", true);
                faceConfig.put("supIsMirror", true);

                faceConfig.put("isDisplayMirror", true);
                faceConfig.put("supIsDisplayMirror", true);

                faceConfig.put("displayAngle", 180);
                faceConfig.put("supDisplayAngle", 0);
            } else if(model.equals("K115")){
                faceConfig.put("cameraID", 0);
                faceConfig.put("displayAngle", 90);
                faceConfig.put("isDisplayMirror", true);
                faceConfig.put("algorithmAngle", 270);
                faceConfig.put("isMirror", true);

                faceConfig.put("supCameraID", 1);
                faceConfig.put("supDisplayAngle", 90);
                faceConfig.put("supIsDisplayMirror", true);

                faceConfig.put("supAlgorithmAngle", 270);
                faceConfig.put("supIsMirror", false);
            } else if(model.equals("A50") ||model.equals("A80")){
                faceConfig.put("cameraID", 0);
                faceConfig.put("displayAngle", 90);
                faceConfig.put("isDisplayMirror", true);
                faceConfig.put("algorithmAngle", 90);
                faceConfig.put("isMirror", true);

                faceConfig.put("supCameraID", 1);
                faceConfig.put("supDisplayAngle", 90);
                faceConfig.put("supIsDisplayMirror", true);

                faceConfig.put("supAlgorithmAngle", 90);
                faceConfig.put("supIsMirror", false);
            } else if(model.equals("F156")){
                faceConfig.put("cameraID", 0);
                faceConfig.put("displayAngle", 0);
                faceConfig.put("isDisplayMirror", true);
                faceConfig.put("algorithmAngle", 0);
                faceConfig.put("isMirror", true);

                faceConfig.put("supCameraID", 1);
                faceConfig.put("supDisplayAngle", 0);
                faceConfig.put("supIsDisplayMirror", true);

                faceConfig.put("supAlgorithmAngle", 0);
                faceConfig.put("supIsMirror", true);
            }else if(model.equals("M9") ||model.equals("M32")){
                faceConfig.put("cameraID", 0);
                faceConfig.put("displayAngle", 90);
                faceConfig.put("isDisplayMirror", true);
                faceConfig.put("algorithmAngle", 90);
                faceConfig.put("isMirror", true);

                faceConfig.put("supCameraID", 1);
                faceConfig.put("supDisplayAngle", 90);
                faceConfig.put("supIsDisplayMirror", true);

                faceConfig.put("supAlgorithmAngle", 90);
                faceConfig.put("supIsMirror", true);
            }else if(model.equals("K8") ||model.equals("K31") || model.equals("Y9-ZYYH")){
                faceConfig.put("cameraID", 0);
                faceConfig.put("displayAngle", 90);
                faceConfig.put("isDisplayMirror", true);
                faceConfig.put("algorithmAngle", 90);
                faceConfig.put("isMirror", true);

                faceConfig.put("supCameraID", 1);
                faceConfig.put("supDisplayAngle", 90);
                faceConfig.put("supIsDisplayMirror", true);

                faceConfig.put("supAlgorithmAngle", 90);
                faceConfig.put("supIsMirror", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return faceConfig;
    }

    /**
     * Ignores the device model and returns one fixed layout, in which the main camera uses
     * algorithm angle 270 and display angle 90 while the second uses 90 and 0.
     */
    public static JSONObject getZolozConfigTest() {

        JSONObject faceConfig = new JSONObject();
        try {
            faceConfig.put("toygerPowerMode", 0);
            faceConfig.put("faceMode", "idverify");

            faceConfig.put("cameraID", 0);
            faceConfig.put("supCameraID", 1);
            faceConfig.put("algorithmAngle", 270);

            faceConfig.put("isMirror", false);
            faceConfig.put("supIsMirror", false);

            faceConfig.put("isDisplayMirror", true);
            faceConfig.put("supIsDisplayMirror", true);

            faceConfig.put("supAlgorithmAngle", 90);
            faceConfig.put("displayAngle", 90);
            faceConfig.put("supDisplayAngle", 0);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return faceConfig;
    }
}
