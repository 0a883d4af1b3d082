package com.alvenor.hexchest;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.RequestResult;

import java.io.IOException;

/**
 * Registers the name on a worker thread. Every path ends by posting one RegisterResultHandler to
 * the UI thread.
 */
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
        // The config is loaded lazily. If profileUrl is still empty afterwards, the result is
        // OFFLINE and no request is sent.
        if(GameApplication.profileUrl == null || GameApplication.profileUrl.isEmpty())
            GameApplication.loadServiceConfig();
        String playerName = name;

        RequestResult result = new RequestResult();
        g.C client = new g.C();

        if((GameApplication.profileUrl != null) && (!GameApplication.profileUrl.isEmpty())) {
            g.B.a formBuilder = new g.B.a();
            formBuilder.d(g.B.c);
            formBuilder.a("action", "register_name");
            formBuilder.a("player_id", GameState.getInstance().getDeviceId());
            formBuilder.a("name", playerName);
            g.B formBody = formBuilder.c();

            g.E.a builder = new g.E.a();
            builder.g(GameApplication.profileUrl);
            builder.d("POST", g.F.c(null, new byte[0]));
            builder.e(formBody);
            g.E request = builder.a();

            try {
                g.G response = client.s(request).d();
                // For an unsuccessful response, the body text becomes the exception message so the
                // server's codes reach the catch below.
                if(!response.T())
                    throw new IOException(response.d().G());
                result.setStatus(RequestResult.ResultStatus.RESULT_OK);
            } catch (IOException e) {
                // "-1" means an invalid name and "-2" a name already in use. Anything else,
                // including I/O failures, counts as offline. "-1" is tested first, so a message
                // holding both maps to invalid.
                if(e.getMessage().contains("-1")) {
                    result.setStatus(RequestResult.ResultStatus.RESULT_FAIL);
                    result.setError(RequestResult.DetailsError.DETAILS_INVALID);
                }
                else if(e.getMessage().contains("-2")) {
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
