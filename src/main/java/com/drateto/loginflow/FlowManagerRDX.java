/*
 * Runs a login start-up sequence as a polling state machine: run loops over flowState, sleeps 200
 * ms while it is 66000, returns at 66001, and otherwise lets advanceFlow take one step and set the
 * next state. The main path goes from 66002, which checks the network, to 66011, which picks the
 * server list, and then to 66004, which parks the loop at 66000 and sends the server request. That
 * request's callbacks move the state on, either back to 66004 for another try or to 66001.
 * Progress reaches flowListener only through the handler, so listener calls run on the handler's
 * looper thread and not on the flow thread.
 */
package com.drateto.loginflow;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import app.auth.CarrierSession;
import app.auth.ProgressListener;
import app.auth.ProgressState;
import app.auth.ServerConfig2;
import app.auth.StorageFacade;

public class FlowManagerRDX extends FlowManager {
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * this object, and that thread must have one. Code 0 goes to onStateChanged, 1 to onMessage
     * and 2 to onFinished; each is skipped while flowListener is null.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                ProgressListener listener1 = FlowManagerRDX.this.flowListener;
                if (listener1 != null) {
                    listener1.onStateChanged((ProgressState) message.obj);
                }
            } else if (message.what == 1) {
                ProgressListener listener2 = FlowManagerRDX.this.flowListener;
                if (listener2 != null) {
                    listener2.onMessage((String) message.obj);
                }
            } else if (message.what == 2) {
                ProgressListener listener3 = FlowManagerRDX.this.flowListener;
                if (listener3 != null) {
                    listener3.onFinished((ProgressState) message.obj);
                }
            }
        }
    };
    private BackupDataParser authChecker;
    private ResourceUpdater reloginFlow;
    private AccountInfoFetcher errorFlow;

    public FlowManagerRDX() {
        authChecker = new BackupDataParser();
        reloginFlow = new ResourceUpdater();
        errorFlow = new AccountInfoFetcher();
    }

    private void requestGetServer(String url) {
        String fullUrl = buildServerRequest(url).toString();
        // On success the returned string is passed on as the auth JSON with source "INTERNET", so
        // the server index is stored under domainIndexKeys[1]. On failure the state goes back to
        // 66004, which sends the request again, while retryCount is at most the number of server
        // URLs; past that the flow stops at 66001 and the error message is shown.
        httpClient.requestServer(fullUrl, false, new NetworkUtils.LoginCallback() {
            @Override
            public void onSuccess(String token, byte[] data) {
                FlowManagerRDX.this.receiveAuthInfo("INTERNET", token, null, "3G");
            }

            @Override
            public void onFailure(String error, String message) {
                if (FlowManagerRDX.this.retryCount <= FlowManagerRDX.this.serverUrls.length) {
                    FlowManagerRDX.this.flowState = 66004;
                } else {
                    FlowManagerRDX.this.flowState = 66001;
                    CarrierSession.saveTeleVisibility(FlowManagerRDX.this.settings.activity, true);
                    FlowManagerRDX.this.showMessage(message);
                }
            }
        });
    }

    @Override
    public String[] selectServerUrls() {
        byte[] ipBytes = StorageFacade.getBytes(settings.activity, settings.appVersion + "_GETSERVER_IP");
        String ip = ipBytes != null ? StorageFacade.encodeBase64(ipBytes) : null;
        String[] servers;
        if (ip == null || ip.equals("")) {
            servers = new String[]{ServerConfig2.baseUrl + ServerConfig2.serverPath};
        } else {
            servers = new String[]{"https://" + ip + ServerConfig2.serverPath};
        }

        byte[] indexBytes = StorageFacade.getBytes(settings.activity, domainIndexKeys[1]);
        if (indexBytes != null) {
            String indexStr = StorageFacade.encodeBase64(indexBytes);
            serverIndex = Integer.parseInt(indexStr) - 1;
        } else {
            serverIndex = -1;
        }
        return servers;
    }

    /**
     * pid and ver both carry appVersion, null fields become "N/A" through urlEncode, and uid is
     * appended as given, without encoding, only when gotoParam is non-empty.
     */
    @Override
    public String buildQuery(String gotoParam) {
        StringBuilder builder = new StringBuilder();
        builder.append("?pid=").append(NetworkUtils.urlEncode(settings.appVersion));
        builder.append("&name=").append(NetworkUtils.urlEncode(settings.appName));
        builder.append("&ver=").append(NetworkUtils.urlEncode(settings.appVersion));
        builder.append("&platform=").append(ServerConfig2.platform);
        builder.append("&device=").append(ServerConfig2.deviceType);
        builder.append("&hid=").append(NetworkUtils.urlEncode(settings.imei));
        if (gotoParam != null && gotoParam.length() > 0) {
            builder.append("&uid=").append(gotoParam);
        }
        return builder.toString();
    }

    @Override
    public void showMessage(String msg) {
        handler.sendMessage(handler.obtainMessage(1, msg));
    }

    @Override
    public void dispatchEvent(ProgressState state) {
        handler.sendMessage(handler.obtainMessage(2, state));
    }

    /**
     * Uses code 0 (onStateChanged); like the two methods above, it only queues the message and
     * returns before the listener runs.
     */
    @Override
    public void dispatchEventSync(ProgressState state) {
        handler.sendMessage(handler.obtainMessage(0, state));
    }

    /**
     * Branches that hand off to other work (66004, 66007, 66009, 66015) set flowState to 66000
     * first, so run sleeps instead of repeating the step while that work is pending.
     */
    protected void advanceFlow() {
        NetworkUtils.DebugLog.log("FlowManagerRDX appInitFlow=" + flowState);
        int state = flowState;
        if (66002 == state) {
            dispatchEventSync(new ProgressState(state));
            if (NetworkUtils.isNetworkAvailable(settings.activity)) {
                flowState = 66011;
            } else {
                flowState = 66001;
                // With no network the flow stops, and the listener is told to check the network.
                showMessage(settings.getMessage("NO_APN_SETTING"));
            }
        } else if (66011 == state) {
            serverUrls = selectServerUrls();
            flowState = 66004;
        } else if (66004 == state) {
            dispatchEventSync(new ProgressState(state));
            flowState = 66000;
            requestGetServer(null);
        } else if (66007 == state) {
            dispatchEventSync(new ProgressState(state));
            flowState = 66000;
            dispatchEvent(new ProgressState(68003));
        } else if (66009 == state) {
            flowState = 66000;
            FlowManager.getInstance().setLoginType(2);
            reloginFlow.start5();
        } else if (66015 == state) {
            flowState = 66000;
            errorFlow.fetchAccountInfo();
        }
    }

    /**
     * Maps source, ignoring case, to a key index: CHINA 0, INTERNET 1, QMA 3, CHT 4, FET 5, TCC 6,
     * anything else 0. If parseBackupData accepts the JSON, ProgressState 68001 is sent, but only
     * when the carrier type is 0. If it rejects it, the auth error is shown and the state is set
     * to 66001, which ends run.
     */
    @Override
    public void receiveAuthInfo(String source, String json, byte[] data, String networkType) {
        boolean matched = source.equalsIgnoreCase("CHINA");
        int sourceIdx = 0;
        if (!matched) {
            sourceIdx = source.equalsIgnoreCase("INTERNET") ? 1 : 0;
            if (source.equalsIgnoreCase("QMA")) {
                sourceIdx = 3;
            }
            if (source.equalsIgnoreCase("CHT")) {
                sourceIdx = 4;
            }
            if (source.equalsIgnoreCase("FET")) {
                sourceIdx = 5;
            }
            if (source.equalsIgnoreCase("TCC")) {
                sourceIdx = 6;
            }
        }

        // putBytes: key[sourceIdx], decoded(serverIndex)
        String indexStr = Integer.toString(serverIndex);
        byte[] indexBytes = StorageFacade.decodeBase64(indexStr);
        StorageFacade.putBytes(settings.activity, domainIndexKeys[sourceIdx], indexBytes);

        if (authChecker.parseBackupData(settings, json)) {
            if (CarrierSession.getCarrierType() == 0) {
                dispatchEvent(new ProgressState(68001));
            }
        } else {
            CarrierSession.saveTeleVisibility(settings.activity, true);
            showMessage(settings.getMessage("CAN_NOT_GET_AUTH_INFO_ERROR"));
            flowState = 66001;
        }
    }

    @Override
    public void run() {
        // flowState is read once per pass, so a change made by a request callback is picked up on
        // the next pass, within about 200 ms.
        while (true) {
            int state = flowState;
            if (state == 66001) {
                return;
            }
            if (66000 == state) {
                try {
                    TimeUnit.MILLISECONDS.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                advanceFlow();
            }
        }
    }
}
