package net.torromex.smartclass.teacher.common.photoview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.previewlibrary.view.BasePhotoFragment;

import net.torromex.smartclass.teacher.R;

/**
 * One page of the picture preview: a zoomable photo with a loading spinner. A tap closes the
 * preview when the builder asked for single-tap close.
 */
public class UserFragment extends BasePhotoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_photo, container, false);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_user_image);
        photoView.enable();
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSingleFling() && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        loadImage(photoView, view.findViewById(R.id.photo_user_loading));
        return view;
    }
}
