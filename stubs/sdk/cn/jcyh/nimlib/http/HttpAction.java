// Stand-in for the doorbell cloud SDK's HttpAction: accounts, tokens, doorbells and their users kept in memory; not the vendor's code.
package cn.jcyh.nimlib.http;

import android.os.Handler;
import android.os.Looper;

import cn.jcyh.nimlib.entity.BindDoorbellUser;
import cn.jcyh.nimlib.entity.Doorbell;
import cn.jcyh.nimlib.entity.DoorbellRequest;
import cn.jcyh.nimlib.entity.TokenRequest;
import cn.jcyh.nimlib.entity.TokenResponse;
import cn.jcyh.nimlib.entity.UserRequest;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A token request opens the account if it is new and issues a fresh token; the other requests
 * need the account's current token. The cloud names its users "<tenant>_<account>".
 */
public class HttpAction {
    private static final String TENANT = "znyk";
    private static HttpAction instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<String>> doorbells = new HashMap<>();

    public static synchronized HttpAction getHttpAction() {
        if (instance == null) instance = new HttpAction();
        return instance;
    }

    /** Binds a doorbell to an account (start command and tests). */
    public static void bindDoorbell(String account, String deviceId) {
        HttpAction action = getHttpAction();
        synchronized (action) {
            action.doorbellsOf(account).add(deviceId);
        }
    }

    private List<String> doorbellsOf(String account) {
        List<String> list = doorbells.get(account);
        if (list == null) {
            list = new ArrayList<>();
            doorbells.put(account, list);
        }
        return list;
    }

    private <T> void answer(final OnHttpRequestListener<T> listener, final T result, final String error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(error.startsWith("token") ? 401 : 400, error);
                }
            }
        });
    }

    public synchronized void getToken(TokenRequest request, OnHttpRequestListener<TokenResponse> listener) {
        String account = request.getAccount();
        if (account == null || account.isEmpty()) {
            answer(listener, null, "account is empty");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(account, token);
        doorbellsOf(account);
        answer(listener, new TokenResponse(account, token), null);
    }

    private boolean valid(String account, String token) {
        return token != null && token.equals(tokens.get(account));
    }

    public synchronized void login(LoginInfo info, OnHttpRequestListener<LoginInfo> listener) {
        answer(listener, info, valid(info.getAccount(), info.getToken()) ? null : "token invalid");
    }

    public synchronized void getDoorbells(UserRequest request, OnHttpRequestListener<List<Doorbell>> listener) {
        if (!valid(request.getUserId(), request.getAccessToken())) {
            answer(listener, null, "token invalid");
            return;
        }
        List<Doorbell> list = new ArrayList<>();
        for (String id : doorbellsOf(request.getUserId())) list.add(new Doorbell(id));
        answer(listener, list, null);
    }

    public synchronized void getBindDoorbellUsers(DoorbellRequest request, OnHttpRequestListener<List<BindDoorbellUser>> listener) {
        List<BindDoorbellUser> users = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : doorbells.entrySet()) {
            if (e.getValue().contains(request.getDeviceId())) users.add(new BindDoorbellUser(TENANT + "_" + e.getKey()));
        }
        answer(listener, users, users.isEmpty() ? "doorbell not found" : null);
    }
}
