/*
 * Uploads the current user, bike and ride, total and battery figures from Global to the stats
 * endpoint. send() creates the HTTP helper and starts asyncSendStats, whose background step runs
 * sendStats(). That step builds the request, posts it, parses the reply with Gson into dades and
 * maps it to success or failure. The outcome is only logged on the main thread. sendStats()
 * depends on send() having set post first.
 */
package cat.torrot.torrotmuvi.global;

import android.os.AsyncTask;

import cat.torrot.torrotmuvi.model.requestJSON;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import timber.log.Timber;

public class SendStats {

    /**
     * Keeps the last error code the server reported; a later success does not reset it.
     */
    public static int codeError;
    public static requestJSON dades;
    private static HttpPostAux post;

    public static void send() {
        post = new HttpPostAux();
        asyncSendStats sendStats = new asyncSendStats();
        sendStats.execute();
    }

    public static boolean sendStats() {
        // Form-style body: the key json followed by a JSON object whose values are pasted between
        // quotes verbatim, so every figure is sent as a string.
        String json = "json={\"email\":\"" + Global.user_mail + "\",\"mac\":\"" + Global.BLE_ADDRESS + "\",\"se_unit\":\"" + Global.SE_UNITS + "\",\"se_dash\":\"" +
                Global.SE_DASH + "\",\"ride_runtime\":\"" + Global.RIDE_RUNTIME + "\",\"ride_distance\":\"" + Global.RIDE_DISTANCE + "\",\"ride_avgspeed\":\"" +
                Global.RIDE_AVGSPEED + "\",\"ride_maxspeed\":\"" + Global.RIDE_MAXSPEED + "\",\"ride_avgenergy\":\"" + Global.RIDE_AVGENERGY + "\",\"ride_energyused\":\"" +
                Global.RIDE_ENERGYUSED + "\",\"total_runtime\":\"" + Global.TOTAL_RUNTIME + "\",\"total_odometer\":\"" + Global.TOTAL_ODOMETER + "\",\"total_avgspeed\":\"" +
                Global.TOTAL_AVGSPEED + "\",\"total_avgenergy\":\"" + Global.TOTAL_AVGENERGY + "\",\"total_energyused\":\"" + Global.TOTAL_ENERGYUSED + "\",\"total_servicedue\":\"" +
                Global.TOTAL_SERVICEDUE + "\",\"bat1_soc\":\"" + Global.BAT1_SOC + "\",\"bat1_voltage\":\"" + Global.BAT1_VOLTAGE + "\",\"bat1_capacity\":\"" + Global.BAT1_CAPACITY +
                "\",\"bat1_energy\":\"" + Global.BAT1_ENERGY + "\",\"bat1_cycles\":\"" + Global.BAT1_CYCLES + "\",\"bat1_days\":\"" + Global.BAT1_DAYS + "\",\"bat2_soc\":\"" +
                Global.BAT2_SOC + "\",\"bat2_voltage\":\"" + Global.BAT2_VOLTAGE + "\",\"bat2_capacity\":\"" + Global.BAT2_CAPACITY + "\",\"bat2_energy\":\"" +
                Global.BAT2_ENERGY + "\",\"bat2_cycles\":\"" + Global.BAT2_CYCLES + "\",\"bat2_days\":\"" + Global.BAT2_DAYS + "\"}";
        String result = post.getserverdata(json, Global.URL_STATS);
        Timber.d("SendStats result -> " + result);
        // An empty reply counts as failure without being parsed.
        if (result.length() > 0) {
            tractarJSON(result);
        } else {
            return false;
        }

        // Success only when not is 1; when it is 0 the error code is recorded, and any other value
        // or an unparsed reply is also failure.
        if(dades!=null) {
            if (dades.getNot() == 1) {
                return true;
            } else if (dades.getNot() == 0) {
                codeError = dades.getError();
                Timber.d("SendStats ERROR -> " + codeError);
                return false;
            }
        }
        return false;
    }

    private static void tractarJSON(String result) {
        Gson gson = new Gson();
        try {
            // Always overwrites dades, so a reply from an earlier send is never checked; a body of
            // the JSON literal null also leaves it null.
            dades = gson.fromJson(result, new TypeToken<requestJSON>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // A body that is not JSON (an error page, say) is a failed send.
            dades = null;
        }
    }

    static class asyncSendStats extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread, where the network call must happen.
            if (sendStats()) {
                return "ok";
            } else {
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread; the outcome is logged and not passed back to
            // any caller.
            if (result.equals("ok")) {
                Timber.d("SendStats: OK!");
            } else {
                Timber.d("SendStats: AsyncSend ERROR");
            }
        }
    }
}
