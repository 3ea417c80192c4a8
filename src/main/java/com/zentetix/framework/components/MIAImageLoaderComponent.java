/*
 * Keeps a target ImageView that any incoming message may supply in its extra info. On "loadImage",
 * it asks its target component for a value with "getValue". When the reply is a String, it builds
 * a CDN URL sized to the display and downloads the image with HttpBackgroundThread. The downloaded
 * stream is decoded into a Drawable and set on the view on the UI thread. JSON and error callbacks
 * do nothing.
 */
package com.zentetix.framework.components;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.core.UrlsFactory;
import com.zentetix.framework.utils.Utils;

public class MIAImageLoaderComponent extends MIABaseComponent {

    //CLASS ATTR
    private ImageView imageToLoad = null;
    /**
     * Holds the last String returned by the target component and is kept between load requests.
     */
    private String imageParameter = null;

    @Override
    public boolean hasUI() {
        return false;
    }

    /**
     * Override of the default onCreate method, just to set the Fragment to be retained.
     * @param savedInstanceState: Instance State.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps imageToLoad and imageParameter across configuration changes.
        setRetainInstance(true);

        //Notify MIA theres is no more work to do
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    /**
     * Big method towards information received from another MIA components.
     * @param componentId     : Source MIA component ID.
     * @param componentName   : Source MIA component name.
     * @param message         : Message from the source component.
     * @return Object to be returned towards the source MIA component.
     */
    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {

        String trigger_event;

        MessageModel msg = new MessageModel();
        if(message instanceof MessageModel) {
            msg = (MessageModel) message;
        }

        trigger_event = msg.getTrigger_event();
        Object object = msg.getExtra_info();

        // The ImageView is picked up from any message, whatever its trigger, so it can arrive in
        // the same "loadImage" message that starts the load.
        if (object instanceof ImageView) imageToLoad = (ImageView) object;

        if (trigger_event.equalsIgnoreCase("loadImage")) {

            MessageModel get_image = new MessageModel();
            get_image.setTrigger_event("getValue");

            // The target's answer is the return value of the dispatch. A null or non-String answer
            // leaves imageParameter unchanged and loads nothing.
            object = getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), get_image);

            if (object != null && object instanceof String) {
                imageParameter = object.toString();

                loadImage();
            }
        }

        return null;
    }

    private void loadImage() {

        // Both a view and a parameter are needed, so a load request that came before any ImageView
        // was supplied does nothing.
        if (imageToLoad != null && imageParameter != null) {

            // The URL depends on the current display width and height, so different screens
            // request different sizes.
            String image_url = UrlsFactory.getCdnUrl(imageParameter, Utils.getDisplayWidth(getActivity()), Utils.getDisplayHeight(getActivity()));

            HttpBackgroundThread download_image = new HttpBackgroundThread(getActivity(), image_url, new HttpBackgroundThread.OnDownloadListener() {
                @Override
                public void onJSONDownloadListener(final ResponseObject responseObject, Class<?> holderClass, String holderClassMethod, String requester_id) {

                }

                @Override
                public void onImageDownloadComplete(ResponseObject responseObject, int count, int item, Class<?> holderClass, String holderClassMethod, String requester_id) {

                    // createFromStream returns null for data it cannot decode, and setting a null
                    // drawable clears the view.
                    final Drawable drawable = Drawable.createFromStream(responseObject.getInputStream(), null);

                    // The view is updated through runOnUiThread because Android views may only be
                    // changed on the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //IMAGE
                            imageToLoad.setImageDrawable(drawable);
                        }
                    });

                }

                @Override
                public void onError(ResponseObject responseObject, Class<?> holderClass, String requester_id) {

                }
            });

            download_image.setReq_mode("GET");
            download_image.setResp_type(22);
            download_image.start();

        }
    }
}
