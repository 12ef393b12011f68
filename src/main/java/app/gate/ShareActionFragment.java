/*
 * Shows a shared action as a page, using the same layout as device actions, with the photo button
 * hidden and the gate button always marked ready. A tap on the gate opens InsertTokenActivity with
 * the action's cloud share data instead of talking to a device. The background is the stored share
 * photo when it exists. Otherwise the action photo is shown while the share photo downloads into
 * the same file, and it replaces the action photo once the download reports success. The action
 * travels under "arg_action" in the arguments and saved state.
 */
package app.gate;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.ImageHelper;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.ShareAirAction;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.pairing.InsertTokenActivity;
import biz.bradavel.air4home.and.ui.widget.DeviceGateButton;
import ui.dialog.UiRunner;

import java.io.File;

public class ShareActionFragment extends ActionFragment {

    protected final static String TAG = ShareActionFragment.class.getSimpleName();

    /**
     * Shared action shown on this page; set by newInstance and reloaded from the arguments or
     * saved state.
     */
    protected ShareAirAction shareAction;

    protected DeviceGateButton gateButton;

    /**
     * Local file for this share's photo, derived from serial and number; the existence check and
     * the download target both use it.
     */
    protected File photoFile;

    /**
     * False while no share action is set; otherwise AirAction equality decides.
     */
    @Override
    public boolean matchesAction(AirAction action) {
        return this.shareAction != null && this.shareAction.equals(action);
    }

    @Override
    public AirAction getAction() {
        return this.shareAction;
    }

    /**
     * Also assigns the field, so matchesAction and getAction work before onCreate runs.
     */
    public static ShareActionFragment newInstance(ShareAirAction action) {
        ShareActionFragment fragment = new ShareActionFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_action", action);
        fragment.setArguments(args);
        fragment.shareAction = action;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_device_gate, container, false);
    }

    /**
     * Runs after onCreate, so a saved copy replaces the one read from the arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            shareAction = (ShareAirAction) savedInstanceState.getSerializable("arg_action");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle args = getArguments();
            shareAction = (ShareAirAction) args.getSerializable("arg_action");
        }
    }

    /**
     * Rereads from the arguments on each resume, overriding any saved copy restored earlier.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            Bundle args = getArguments();
            shareAction = (ShareAirAction) args.getSerializable("arg_action");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("arg_action", shareAction);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.name_textview)).setText(shareAction.getName());

        // INVISIBLE rather than GONE, so the button keeps its place in the shared layout.
        view.findViewById(R.id.take_photo_imagebutton).setVisibility(View.INVISIBLE);

        gateButton = view.findViewById(R.id.gate_imagebutton);
        gateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), InsertTokenActivity.class);
                intent.putExtra(InsertTokenActivity.EXTRA_SHARE_DATA, shareAction.getCloudShare());
                startActivity(intent);
            }
        });

        // Marked ready at once, since a tap only opens the token screen.
        gateButton.markReady();

        downloadSharePhoto();
    }

    /**
     * Shows a stored share photo straight away, or else shows the action photo or the default and
     * downloads the share photo.
     */
    protected void downloadSharePhoto() {
        try {
            // If this throws, there is no file to show or download into.
            photoFile = ImageHelper.getShareFile(getActivity(), shareAction.getSerial(), shareAction.getNumber());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Example: on a later visit after a successful download, the file exists and no network
        // request is made.
        if (photoFile != null && photoFile.exists()) {
            showDownloadedPhoto();
            return;
        }

        // first show the action image, if it exists
        showPhotoFromPath(ImageHelper.getActionImagePath(getActivity(), shareAction));

        // The download writes into photoFile; only a true result shows it, and an error leaves the
        // earlier background in place.
        NetworkController.get().getSharePhoto(shareAction.getSerial(), shareAction.getNumber(), photoFile, new NetworkController.OnResultNetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                if (value) {
                    showDownloadedPhoto();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Posts the load to the UI thread; showPhotoFromPath then decodes the file on its own thread.
     */
    protected void showDownloadedPhoto() {
        UiRunner.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                showPhotoFromPath(photoFile.getAbsolutePath());
            }
        });
    }

    /**
     * Decodes the file at path on a new thread and posts the drawable to the UI thread; a missing
     * file or any exception shows the default drawable.
     */
    protected void showPhotoFromPath(final String path) {
        try {
            ImageView backgroundImageView = getView().findViewById(R.id.bg_imageview);
            if (new File(path).exists()) { // if the photo exists, just load it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Drawable drawable = new BitmapDrawable(getResources(), ImageHelper.decodeFile(path));
                        UiRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                backgroundImageView.setImageDrawable(drawable);
                            }
                        });
                    }
                }).start();
            } else {// else default background
                UiRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        backgroundImageView.setImageResource(R.drawable.bg);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiRunner.runOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    ImageView backgroundImageView2 = getView().findViewById(R.id.bg_imageview);
                    backgroundImageView2.setImageResource(R.drawable.bg);
                }
            });
        }
    }
}
