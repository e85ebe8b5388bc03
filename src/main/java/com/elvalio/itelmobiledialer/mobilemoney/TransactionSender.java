/*
 * Every task shown here calls send from a background thread with the money URL, an endpoint name
 * and a mutable form map. The reply is parsed according to the endpoint name into shared state:
 * the session flag and currency, the activity's country list, and the manager's service data and
 * costs. A matching broadcast then lets DataReceiver or ActionReceiver refresh the screen. Any
 * exception, whether from the network or from an unexpected JSON shape, ends up in the one handler
 * at the end, which posts its toast to the main looper.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Posts a request's form parameters, with the dialer's username and password, to
 * MONEY_URL/endpoint, keeps what the JSON reply brings and announces it to the screens. A failed
 * exchange ends the session and shows "connection closed". Returns the reply, or null.
 */
final class TransactionSender {
    static Object send(String request, String endpoint, HashMap parameters) {
        // The manager's context is used to read preferences and to send broadcasts, so
        // transferManager must be set before any send. For the countries endpoint that context is
        // also cast to MoneyTransferActivity.
        MoneyTransferManager manager = MoneyTransferActivity.transferManager;
        SharedPreferences prefs = manager.context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        // The caller's map is changed in place: the credentials overwrite any username or password
        // keys already in it. A missing preference gives an empty string.
        parameters.put("username", prefs.getString("username", ""));
        parameters.put("password", prefs.getString("password", ""));
        // The intent starts with no action and only the branches below set one. Other endpoints,
        // and a refused login, therefore broadcast nothing.
        Intent intent = new Intent();
        try {
            StringBuilder form = new StringBuilder();
            // HashMap iteration order decides the parameter order. Values are URL-encoded and must
            // be Strings; keys are not encoded. A trailing & is left on, for example amount=5&.
            for (Iterator keys = parameters.keySet().iterator(); keys.hasNext();) {
                String key = (String) keys.next();
                form.append(key).append('=').append(URLEncoder.encode((String) parameters.get(key), "UTF-8")).append('&');
            }
            // The target is MONEY_URL, then "/", then the endpoint. setDoOutput makes
            // HttpURLConnection send a POST.
            HttpURLConnection connection = (HttpURLConnection) new URL(request + "/" + endpoint).openConnection();
            connection.setDoOutput(true);
            // The body must be written before the reply is read, because getInputStream sends the
            // request and throws on an HTTP error status.
            connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
            // The \A delimiter makes Scanner return the whole body as one token; an empty body
            // makes next throw, which the catch below handles. nextValue returns an object, array
            // or plain value depending on the body's first character.
            Object reply = new JSONTokener(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()).nextValue();
            if (endpoint.equals("login")) {
                // The login reply must be an object with a boolean ok, or getBoolean throws.
                // currency is optional and becomes "" when absent.
                JSONObject login = (JSONObject) reply;
                MoneyTransferActivity.session.account.currency = login.optString("currency");
                // connected is overwritten on every login, so a refused login also clears an
                // earlier session.
                MoneyTransferActivity.session.connected = login.getBoolean("ok");
                if (MoneyTransferActivity.session.connected) {
                    intent.setAction("login_success_action");
                }
            } else if (endpoint.equals("countries")) {
                // Every entry needs an int code and a string name. One bad entry fails the whole
                // reply, and the activity keeps its previous list.
                JSONArray list = (JSONArray) reply;
                ArrayList countries = new ArrayList();
                for (int index = 0; index < list.length(); index++) {
                    CountryItem country = new CountryItem();
                    country.code = list.getJSONObject(index).getInt("code");
                    country.name = list.getJSONObject(index).getString("name");
                    countries.add(country);
                }
                ((MoneyTransferActivity) manager.context).countries = countries;
                intent.setAction("counrty_list_action");
            } else if (endpoint.equals("services")) {
                JSONObject services = (JSONObject) reply;
                // A fresh ServiceData is filled and stored only once complete. accountTypes[i]
                // holds the account types of serviceTypes[i]: for example, service types [A, B]
                // with account types [[x], [y, z]] give B the choices y and z.
                ServiceData data = new ServiceData();
                data.serviceTypes = list(services.getJSONArray("serviceTypes"));
                JSONArray accountTypes = services.getJSONArray("accountTypes");
                for (int index = 0; index < accountTypes.length(); index++) {
                    data.accountTypesByService.add(list(accountTypes.getJSONArray(index)));
                }
                manager.serviceData = data;
                intent.setAction("bank_list_action");
            } else if (endpoint.equals("cost")) {
                JSONObject cost = (JSONObject) reply;
                // All three fields are required strings. If a later one is missing, the earlier
                // ones are already overwritten and no amount_action is sent.
                manager.totalCost = cost.getString("totalCost");
                manager.smsCost = cost.getString("smsCost");
                manager.confirmationMessage = cost.getString("message");
                intent.setAction("amount_action");
            } else if (endpoint.equals("transfer")) {
                JSONObject result = (JSONObject) reply;
                // ActionReceiver reads these two extras; success is the reply's ok.
                intent.setAction("money_transfer_action").putExtra("message", result.getString("message"))
                        .putExtra("success", result.getBoolean("ok"));
            }
            // Endpoints without a branch here, such as report, still get their reply returned but
            // send no broadcast.
            if (intent.getAction() != null) {
                manager.context.sendBroadcast(intent);
            }
            return reply;
        } catch (Exception e) {
            // Any failure marks the session as down, so the next SubmitRequestTask logs in again
            // before asking the cost.
            MoneyTransferActivity.session.connected = false;
            ToastOwner owner = new ToastOwner();
            owner.context = manager.context;
            // send runs inside doInBackground, so the toast is posted to the main looper rather
            // than shown here.
            new Handler(Looper.getMainLooper()).post(new ConnectionClosedToastRunnable(owner));
            return null;
        }
    }

    /**
     * Copies a JSON array into an ArrayList in the same order. An element that getString cannot
     * read throws, and that fails the whole send.
     */
    static ArrayList list(JSONArray array) throws Exception {
        ArrayList list = new ArrayList();
        for (int index = 0; index < array.length(); index++) {
            list.add(array.getString(index));
        }
        return list;
    }
}
