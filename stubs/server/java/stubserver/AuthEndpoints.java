package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Part of the API server stand-in: sign-in (PreLogin) and account completion (CompletarDatosCuentaActivity). */
class AuthEndpoints {

    static void register(ApiServer s) {
        s.on("login", r -> {
            JSONObject u = byEmail(s, r.string("email"));
            if (u == null || !u.optString("password").equals(r.string("password")) || r.string("password").isEmpty())
                throw new ApiServer.Fail(1, "Wrong e-mail or password");
            return session(s, u.getInt("id"));
        });
        s.on("login/invitado", r -> session(s, 0));
        s.on("registro", r -> {
            String email = r.string("email").trim();
            if (r.string("name").trim().isEmpty() || !email.contains("@") || r.string("password").isEmpty())
                throw new ApiServer.Fail(1, "Fill in your name, a valid e-mail and a password");
            if (byEmail(s, email) != null) throw new ApiServer.Fail(2, "An account with this e-mail already exists");
            JSONObject u = s.insert("usuarios", newUser(r.string("name").trim(), email).put("password", r.string("password")));
            return session(s, u.getInt("id"));
        });
        s.on("usuarios/recuperar_cuenta", r -> {
            JSONObject u = byEmail(s, r.string("email"));
            if (u == null) throw new ApiServer.Fail(1, "There is no account with this e-mail");
            s.insert("recuperaciones", new JSONObject().put("usuario_id", u.getInt("id")).put("email", u.getString("email")));
            r.message = "We have sent you an e-mail to " + u.getString("email") + " to recover your account";
            return new JSONObject();
        });
        // The Google account is taken as the app hands it over (Google's own check can't be had here).
        s.on("google/login", r -> {
            String email = r.string("email").trim();
            if (!email.contains("@") || r.string("access_token").isEmpty())
                throw new ApiServer.Fail(1, "The Google account could not be checked");
            JSONObject u = byEmail(s, email);
            boolean isNew = u == null;
            if (isNew) u = s.insert("usuarios", newUser(r.string("name"), email));
            u.put("google_uid", r.string("uid"));
            return session(s, u.getInt("id")).put("registro", isNew ? "1" : "0");
        });
        s.on("perfil/editar", r -> {
            JSONObject u = r.user();
            String email = r.string("email").trim();
            if (!email.isEmpty()) {
                JSONObject other = byEmail(s, email);
                if (other != null && other != u) throw new ApiServer.Fail(2, "An account with this e-mail already exists");
                u.put("email", email);
            }
            copy(r, "nombre", u, "nombre");
            copy(r, "sexo", u, "sexo");
            copy(r, "nacionalidad", u, "pais");
            copy(r, "cp", u, "codigo_postal");
            copy(r, "municipio", u, "municipio");
            if (!r.string("nacimiento").isEmpty()) {
                // "1990-1-1" as CompletarDatosCuentaActivity sends it, kept as yyyy-MM-dd
                String[] ymd = (r.string("nacimiento") + "-1-1").split("-");
                u.put("nacimiento", String.format("%s-%02d-%02d", ymd[0], Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])));
                u.put("edad", String.valueOf(java.time.Year.now().getValue() - Integer.parseInt(ymd[0])));
            }
            if (!r.string("id_ubicacion_google").isEmpty()) {
                String place = r.string("id_ubicacion_google");
                List<JSONObject> known = s.where("lugares", "id", place);
                u.put("id_ubicacion_google", place);
                u.put("ciudad", known.isEmpty() ? place : known.get(0).getString("nombre"));
                u.put("localizacion", u.getString("ciudad"));
            }
            if (!r.string("avatar").isEmpty()) {
                String name = "avatar-" + u.getInt("id") + "-" + System.nanoTime() + ".jpg";
                s.images.put(name, java.util.Base64.getMimeDecoder().decode(r.string("avatar")));
                u.put("imagen", "{base}/img/" + name);
            }
            r.message = "Your profile has been saved";
            return new JSONObject().put("id", u.getInt("id"));
        });
    }

    static JSONObject byEmail(ApiServer s, String email) {
        return email.trim().isEmpty() ? null : s.where("usuarios", "email", email.trim()).stream().findFirst().orElse(null);
    }

    private static JSONObject newUser(String name, String email) throws JSONException {
        return new JSONObject().put("nombre", name).put("email", email).put("imagen", "{base}/img/avatar-new.png").put("estado", 1);
    }

    /** The content of a sign-in reply: the new session token and the user it belongs to. */
    private static JSONObject session(ApiServer s, int userId) throws JSONException {
        return new JSONObject().put("auth_id", userId).put("session", s.openSession(userId));
    }

    private static void copy(ApiServer.Request r, String param, JSONObject row, String key) throws JSONException {
        if (r.body.has(param)) row.put(key, r.string(param));
    }
}
