package net.torromex.smartclass.teacher.photopicker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.photopicker.adapter.PhotoGridAdapter;
import net.torromex.smartclass.teacher.photopicker.entity.Photo;
import net.torromex.smartclass.teacher.photopicker.entity.PhotoDirectory;
import net.torromex.smartclass.teacher.photopicker.utils.MediaStoreHelper;

/**
 * A grid of the device's photos to pick from. The camera tile takes a photo with the system
 * camera; the photo is added to the media store (so it appears in the grid) and, when a
 * PhotoBackListen is set, handed to it at once.
 */
public class PhotoPickerFragment extends Fragment {

    public interface PhotoBackListen {
        void photoPath(String path);
    }

    private static final String EXTRA_CAMERA = "camera";
    private static final String EXTRA_GIF = "gif";
    private static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    private static final String EXTRA_COLUMN = "column";
    private static final String EXTRA_COUNT = "count";
    private static final String EXTRA_ORIGIN = "origin";
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final String STATE_PHOTO_PATH = "currentPhotoPath";

    private PhotoGridAdapter photoGridAdapter;
    private PhotoBackListen photoBackListen;
    private String currentPhotoPath;

    public static PhotoPickerFragment newInstance(boolean showCamera, boolean showGif, boolean previewEnable,
                                                  int column, int maxCount, ArrayList<String> originalPhotos) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_CAMERA, showCamera);
        args.putBoolean(EXTRA_GIF, showGif);
        args.putBoolean(EXTRA_PREVIEW_ENABLED, previewEnable);
        args.putInt(EXTRA_COLUMN, column);
        args.putInt(EXTRA_COUNT, maxCount);
        args.putStringArrayList(EXTRA_ORIGIN, originalPhotos);
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
        }
        Bundle args = getArguments();
        photoGridAdapter = new PhotoGridAdapter(getActivity(), args.getBoolean(EXTRA_CAMERA),
                args.getBoolean(EXTRA_PREVIEW_ENABLED), args.getInt(EXTRA_COLUMN), args.getInt(EXTRA_COUNT),
                args.getStringArrayList(EXTRA_ORIGIN));
        photoGridAdapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        Bundle mediaStoreArgs = new Bundle();
        mediaStoreArgs.putBoolean(MediaStoreHelper.EXTRA_SHOW_GIF, args.getBoolean(EXTRA_GIF));
        MediaStoreHelper.getPhotoDirs(getActivity(), mediaStoreArgs, new MediaStoreHelper.PhotosResultCallback() {
            @Override
            public void onResultCallback(List<PhotoDirectory> dirs) {
                photoGridAdapter.setPhotos(dirs.isEmpty() ? new ArrayList<Photo>() : dirs.get(0).getPhotos());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), getArguments().getInt(EXTRA_COLUMN)));
        recyclerView.setAdapter(photoGridAdapter);
        return recyclerView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO_PATH, currentPhotoPath);
    }

    public PhotoGridAdapter getPhotoGridAdapter() {
        return photoGridAdapter;
    }

    public void setPhotoBackListen(PhotoBackListen photoBackListen) {
        this.photoBackListen = photoBackListen;
    }

    private void takePhoto() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        currentPhotoPath = file.getAbsolutePath();
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK && currentPhotoPath != null) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{currentPhotoPath}, null, null);
            if (photoBackListen != null) {
                photoBackListen.photoPath(currentPhotoPath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
