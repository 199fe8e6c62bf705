/*
 * Shows the bitmap passed under the IMAGE argument key in a single image view, and leaves the view
 * empty when no bitmap is there.
 */
package com.obnevex.vizmato.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnevex.vizmato.R;

public class TestPhotoPreviewFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Requires an arguments bundle set when the fragment is created; without one this line
        // throws.
        Bitmap photo = (Bitmap) getArguments().getParcelable("IMAGE");
        View v = inflater.inflate(R.layout.fragment_test_photo_preview, container, false);
        ImageView imageView = (ImageView)v. findViewById(R.id.photo_image_view);
        if (photo!=null){
            imageView.setImageBitmap(photo);
        }
        return v;
    }
}
