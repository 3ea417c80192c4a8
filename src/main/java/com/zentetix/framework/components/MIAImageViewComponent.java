package com.zentetix.framework.components;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.IPConstants;

/**
 * A full-size, center-cropped image view. It shows a bundled image first, then hands itself to the
 * target component for a remote load.
 */
public class MIAImageViewComponent extends MIABaseComponent {

    //CLASS ATTR
    private ImageView imageView;

    @Override
    public boolean hasUI() {
        return true;
    }

    /**
     * Override of the default OnCreateView method so that we can setup a clean container view.
     * @param inflater: XML Layout inflater object.
     * @param container: View group the component is attached to.
     * @param savedInstanceState: Bundle received in case the fragment has been saved.
     * @return The "clean" created view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        //Light grey background (0xFFEFEFEF)
        imageView.setBackgroundColor(-1052689);

        return imageView != null ? imageView : new View(getContext());
    }

    /**
     * Event for when a view is created.
     * @param view: The previously created view.
     * @param savedInstanceState: bundle in case the fragment has been saved.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Here is where you should set attributes that rely on a view's presence on the screen
        styleComponent(imageView);

        //Notify MIA theres is no more work to do
        componentIsReady();
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {

        return null;
    }

    @Override
    public void onComponentsReady() {

        try {
            // If args or the key is missing, the exception is only printed. The view keeps its
            // grey background and the remote load below still runs.
            Drawable imageFile = BitmapLoader.getImage(IPConstants.getKeySafely(getComponent().optJSONObject("args").optString("setting_image")), getActivity());
            imageView.setImageDrawable(imageFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MessageModel loadImage = new MessageModel();
        loadImage.setTrigger_event("loadImage");
        // The ImageView travels as extra info, so a loader such as MIAImageLoaderComponent takes
        // it as its target and starts loading from this same message.
        loadImage.setExtra_info(imageView);
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), loadImage);
    }
}
