/*
 * Hosts a 3D model viewer for a package by creating a ModelSurfaceView as the fragment's whole
 * view, plus a SceneLoader. Both are bound to the hosting activity, which must be a
 * PackageDetailActivity or the casts throw ClassCastException.
 */
package com.welrimex.ST_opamps.fragment;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welrimex.ST_opamps.activity.PackageDetailActivity;
import com.welrimex.ST_opamps.modelviewer.services.SceneLoader;
import com.welrimex.ST_opamps.modelviewer.view.ModelSurfaceView;

public class PackageThreeDimensionalTab extends Fragment {

    private GLSurfaceView gLView;

    private SceneLoader scene;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gLView = new ModelSurfaceView((PackageDetailActivity) getActivity());

        scene = new SceneLoader((PackageDetailActivity) getActivity());
        // The scene is created and initialised again each time the view is created. The getters
        // below hand the scene and the surface view to the host.
        scene.init();

        return gLView;
    }

    public SceneLoader getScene() {
        return scene;
    }

    public GLSurfaceView getgLView() {
        return gLView;
    }
}
