/*
 * Background worker that registers the chosen player name. It loads the service config when no
 * profile URL is set, posts a multipart form with the action, device id and name to that URL, and
 * maps the outcome to a RequestResult. It then posts RegisterResultHandler with that result to the
 * activity's UI thread.
 */
package com.alvenor.hexchest;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.RequestResult;

import java.io.IOException;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class RegisterNameTask implements Runnable {
    final NameConfirmListener listener;
    final String name;

    RegisterNameTask(NameConfirmListener listener, String name)
    {
        this.listener = listener;
        this.name = name;
    }

    @Override
    public void run()
    {
        if(GameApplication.profileUrl == null || GameApplication.profileUrl.isEmpty())
            GameApplication.loadServiceConfig();

        RequestResult result = new RequestResult();
        OkHttpClient client = new OkHttpClient();

        // The URL is checked again after the load, since the config may still leave it unset; in
        // that case no request is made and the result is offline.
        if((GameApplication.profileUrl != null) && (!GameApplication.profileUrl.isEmpty())) {
            MultipartBody.Builder formBuilder = new MultipartBody.Builder();
            formBuilder.setType(MultipartBody.FORM);
            formBuilder.addFormDataPart("action", "register_name");
            formBuilder.addFormDataPart("player_id", GameState.getInstance().getDeviceId());
            formBuilder.addFormDataPart("name", name);
            MultipartBody formBody = formBuilder.build();

            Request.Builder builder = new Request.Builder();
            builder.url(GameApplication.profileUrl);
            builder.method("POST", RequestBody.create(null, new byte[0]));
            builder.post(formBody);
            Request request = builder.build();

            try {
                Response response = client.newCall(request).execute();
                // A response that is not successful becomes an IOException carrying the response
                // body, so the catch below reads the server's error code from the message.
                if(!response.isSuccessful())
                    throw new IOException(response.body().string());
                response.close();
                result.setStatus(RequestResult.ResultStatus.RESULT_OK);
            } catch (IOException e) {
                // Codes are matched by substring, and "-1" is tested first: a message containing
                // "-1" is an invalid name, "-2" is a name already taken, and any other failure,
                // including one with a null message, counts as offline.
                if(e.getMessage() != null && e.getMessage().contains("-1")) {
                    result.setStatus(RequestResult.ResultStatus.RESULT_FAIL);
                    result.setError(RequestResult.DetailsError.DETAILS_INVALID);
                }
                else if(e.getMessage() != null && e.getMessage().contains("-2")) {
                    result.setStatus(RequestResult.ResultStatus.RESULT_FAIL);
                    result.setError(RequestResult.DetailsError.DETAILS_EXISTS);
                }
                else {
                    result.setStatus(RequestResult.ResultStatus.RESULT_OFFLINE);
                }
            }
        }
        else
        {
            result.setStatus(RequestResult.ResultStatus.RESULT_OFFLINE);
        }

        listener.activity.runOnUiThread(new RegisterResultHandler(this, result));
    }
}
