package com.welrimex.ST_opamps.modelviewer.services;

import android.util.Log;

import com.welrimex.ST_opamps.activity.PackageDetailActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for the app's 3D model loader (the renderer is not rebuilt): it reads the Wavefront
 * .obj file named by the activity from the assets and counts its vertices and faces.
 */
public class SceneLoader {

    private final PackageDetailActivity parent;

    public SceneLoader(PackageDetailActivity parent) {
        this.parent = parent;
    }

    public void init() {
        int vertices = 0;
        int faces = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(parent.getAssets().open(parent.getParamFilename())))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("v ")) vertices++;
                else if (line.startsWith("f ")) faces++;
            }
            Log.i("SceneLoader", parent.getParamFilename() + ": " + vertices + " vertices, " + faces + " faces");
        } catch (IOException e) {
            Log.e("SceneLoader", "Cannot read " + parent.getParamFilename(), e);
        }
    }
}
