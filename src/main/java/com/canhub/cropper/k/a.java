package com.canhub.cropper.k;

import android.view.LayoutInflater;
import android.view.View;

import com.canhub.cropper.CropImageView;
import com.alvenor.hexchest.R;

/**
 * Binding for a layout whose root is the CropImageView; both fields hold that one view.
 */
public final class a {
   private final CropImageView a;
   public final CropImageView b;

   public static a b(LayoutInflater inflater) {
      View root = inflater.inflate(R.layout.crop_image_activity, null, false);
      if (root == null) {
         throw new NullPointerException("rootView");
      } else {
         // Any other root type fails this cast.
         CropImageView view = (CropImageView)root;
         return new a((CropImageView)root, view);
      }
   }

   private a(CropImageView rootView, CropImageView cropImageView) {
      this.a = rootView;
      this.b = cropImageView;
   }

   public CropImageView a() {
      return this.a;
   }
}
