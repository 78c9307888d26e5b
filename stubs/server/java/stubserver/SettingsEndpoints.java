package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the API server stand-in: the settings (ConfiguracionActivity's logout, the alert switches of
 * ConfiguracionNotificacionesActivity, the password change) and the suggestions (Sugerencias).
 * The profile edit (perfil/editar) lives in AuthEndpoints.
 */
class SettingsEndpoints {

    static void register(ApiServer s) {
        s.on("logout", r -> {
            s.sessions.remove(r.string("session"));
            return new JSONObject();
        });
        // The alert types with the user's two switches: "email" (0/1) and "push" (true/false).
        s.on("usuarios/configuracion_avisos", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject a : s.where("avisos", "id_usuario", r.user().getInt("id")))
                list.put(ApiServer.without(a, "id_usuario"));
            return new JSONObject().put("configuracion", list);
        });
        s.on("usuarios/guardar_configuracion_avisos", r -> {
            int user = r.user().getInt("id");
            JSONArray sent = r.body.optJSONArray("configuracion");
            for (int i = 0; sent != null && i < sent.length(); i++) {
                JSONObject c = sent.getJSONObject(i);
                for (JSONObject a : s.where("avisos", "id_usuario", user)) {
                    if (a.getInt("id") != c.optInt("id")) continue;
                    a.put("email", c.optInt("email") == 1 ? 1 : 0);
                    a.put("push", c.optBoolean("push") || c.optInt("push") == 1);
                }
            }
            r.message = "Your settings have been saved";
            return new JSONObject();
        });
        s.on("perfil/cambiapassword", r -> {
            JSONObject u = r.user();
            if (!u.optString("password").equals(r.string("old_password")))
                throw new ApiServer.Fail(1, "Your current password is not right");
            if (r.string("password").isEmpty()) throw new ApiServer.Fail(2, "Write the new password");
            if (!r.string("password").equals(r.string("password_confirmation")))
                throw new ApiServer.Fail(3, "The new passwords do not match");
            u.put("password", r.string("password"));
            r.message = "Your password has been changed";
            return new JSONObject();
        });
        s.on("perfil/enviar_sugerencia", r -> {
            JSONObject u = r.user();
            if (r.string("sugerencia").trim().isEmpty()) throw new ApiServer.Fail(1, "Write your suggestion");
            s.insert("sugerencias", new JSONObject().put("id_usuario", u.getInt("id")).put("sugerencia", r.string("sugerencia").trim()));
            r.message = "Suggestion sent";
            return new JSONObject();
        });
    }
}
