package com.zentetix.framework.components;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.zentetix.framework.R;

import org.json.JSONObject;

/**
 * Un fragmento que se encarga de manejar un componente
 * ProgressDialog, es controlado por medio
 * de mesnajes.
 * <p>
 * <h1>Input Events</h1>
 * <ul>
 * <li>loading</li>
 * <li>searching</li>
 * <li>dismiss</li>
 * <li>unlock</li>
 * </ul>
 */
public class MIALoadingDialogComponent extends MIABaseComponent {

    private ProgressDialog dialog;
    /**
     * Set by a dismiss, it stops later "loading" messages from showing the dialog until
     * "searching" or "unlock" arrives.
     */
    private boolean locked = false;

    @Override
    public boolean hasUI() {
        return false;
    }

    /**
     * Retain Instance, mantiene el estado que tenia el fragmento.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The dialog is created once and bound to the activity present at creation. Back and
        // outside touches cannot close it.
        dialog = new ProgressDialog(getActivity(), R.style.MaterialDialog);
        dialog.setMessage(getActivity().getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    /**
     * Se encarga de recibir el mensaje y ejecutar el evento correspondiente, en este caso
     * loading, searching, dismiss o unlock sobre el component ProgressDialog
     *
     * @param componentId   el Id del componente que lo esta enviando.
     * @param componentName el type del componente que lo esta enviando.
     * @param message       El mensaje que se nos esta enviando.
     * @return Object null
     */
    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        // Only JSONObject messages are handled. Keys act as flags and their values are ignored.
        if (message instanceof JSONObject) {
            final JSONObject flags = (JSONObject) message;
            // isShowing is checked on the calling thread, while locked is read later on the UI
            // thread.
            if (flags.has("loading") && !dialog.isShowing()) {
                try {
                    // The try also covers getActivity() returning null once the fragment is
                    // detached.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!locked) {
                                dialog.show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // "searching" clears the lock and always shows the dialog. It is checked separately
            // from "loading", but it excludes "dismiss" and "unlock".
            if (flags.has("searching") && !dialog.isShowing()) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            locked = false;
                            dialog.show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (flags.has("dismiss") && dialog.isShowing()) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!locked) {
                                dialog.dismiss();
                                locked = true;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (flags.has("unlock")) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            locked = false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
