/*
 * Inflates the crop_image_activity layout and wraps its root view. That root is itself the
 * CropImageView, so getRoot and cropImageView return the same object.
 */
package com.canhub.cropper.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.canhub.cropper.CropImageView;
import com.alvenor.hexchest.R;

public final class CropImageActivityBinding {
   private final CropImageView rootView;
   public final CropImageView cropImageView;

   public static CropImageActivityBinding inflate(LayoutInflater inflater) {
      // With no parent and attachToRoot false, the view is returned unattached, and the caller
      // must add it.
      View root = inflater.inflate(R.layout.crop_image_activity, null, false);
      if (root == null) {
         throw new NullPointerException("rootView");
      } else {
         // Throws ClassCastException if the layout's root is not a CropImageView.
         CropImageView view = (CropImageView)root;
         return new CropImageActivityBinding(view, view);
      }
   }

   private CropImageActivityBinding(CropImageView rootView, CropImageView cropImageView) {
      this.rootView = rootView;
      this.cropImageView = cropImageView;
   }

   public CropImageView getRoot() {
      return rootView;
   }
}
