/*
 * Checks that the search screen shows the right rows in each of its three tabs, that tapping a
 * result opens the right screen, and that a tournament can be followed and unfollowed from the
 * results. It also covers the help centre's featured questions, categories, article search, a
 * category's article list and an article's text, all served by the shared `server`. Each test
 * signs in, builds an activity with Robolectric and submits queries through the activity's own
 * `searchView`. It waits for the loading view to reach `GONE` and then compares each row's
 * rendered texts with expected strings.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The search screen with its three tabs and following a result; the help centre, a category, an article. */
public class SearchHelpTest extends AppTestBase {

    /**
     * Builds one newline-terminated line per adapter item, so an empty adapter gives "". Passing a
     * null convertView makes each row inflate fresh, so it reflects the adapter's current data.
     */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list))).append("\n");
        return sb.toString();
    }

    /** Types the text into the screen's search field and submits it. */
    private static void search(Activity a, String text) throws Exception {
        // `getDeclaredField` only sees fields declared on the concrete activity class, so this
        // works only for screens that declare `searchView` themselves. `setQuery(text, true)` then
        // submits the query as if the user pressed search.
        Field f = a.getClass().getDeclaredField("searchView");
        f.setAccessible(true);
        ((SearchView) f.get(a)).setQuery(text, true);
    }

    /** The results list of a search tab once it has loaded. */
    private static ListView results(BuscadorActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // `getView()` is non-null only if `getItem(tab)` returns a fragment whose view has already
        // been created by the pager.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        ListView list = page.findViewById(R.id.listado_busqueda);
        // Waiting for both conditions means rows are read only once the loading view is hidden,
        // not as soon as any adapter is attached.
        assertTrue(waitFor(() -> list.getAdapter() != null && page.findViewById(R.id.cargando).getVisibility() == View.GONE));
        return list;
    }

    @Test
    public void searchTabsShowWhatEachOneSearchesAndOpenIt() throws Exception {
        signIn("ana@example.com");
        BuscadorActivity a = Robolectric.buildActivity(BuscadorActivity.class).setup().get();
        search(a, "ribera");
        String competition = a.getString(R.string.core_category_competition);
        String liga = "Liga Ribera 2026|" + competition + " (Fútbol 7)|Liga Municipal Ribera|\n";
        String carrera = "Carrera Popular Ribera|" + competition + "|Liga Municipal Ribera|\n";
        String organizer = "Liga Municipal Ribera|Polideportivo Ribera, Valencia|Ligas y copas de fútbol amateur en la Ribera.|\n";
        // The first tab lists the organizer before both competitions; the other two tabs each hold
        // one subset in the same order.
        assertEquals(organizer + liga + carrera, rows(results(a, 0)));
        ListView competitions = results(a, 1);
        assertEquals(liga + carrera, rows(competitions));
        ListView organizers = results(a, 2);
        assertEquals(organizer, rows(organizers));

        // Row 1 of the competitions tab is "Carrera Popular Ribera", so the tournament intent must
        // carry its id as the string "3". The organizer intent below carries its id as an int.
        competitions.getAdapter().getView(1, null, competitions).findViewById(R.id.elemento_buscador).performClick();
        Intent tournament = started(a, Torneos.class);
        assertEquals("3", tournament.getStringExtra("idtorneo"));
        assertEquals("Carrera Popular Ribera", tournament.getStringExtra("torneo_nombre"));
        organizers.getAdapter().getView(0, null, organizers).findViewById(R.id.elemento_buscador).performClick();
        assertEquals(1, started(a, OrganizadorActivity.class).getIntExtra("organizador_id", 0));

        // A query that matches nothing must show the no-results view on the first tab.
        search(a, "zzz");
        View page = ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(0).getView();
        assertTrue(waitFor(() -> page.findViewById(R.id.sin_resultados).getVisibility() == View.VISIBLE));
    }

    /**
     * A follow counts only if some `etiquetas` row of that user has `modelo_id` equal to the
     * tournament and both type fields at exactly these values. `optInt` gives 0 for missing
     * fields, so a row lacking them never matches.
     */
    private static boolean followed(int user, int tournament) {
        return server.where("etiquetas", "id_usuario", user).stream()
                .anyMatch(e -> e.optInt("modelo_id") == tournament && e.optInt("modelo_tipo") == 3 && e.optInt("etiqueta_tipo") == 2);
    }

    @Test
    public void followAndUnfollowATournamentFromTheResults() throws Exception {
        signIn("carla@example.com");
        BuscadorActivity a = Robolectric.buildActivity(BuscadorActivity.class).setup().get();
        search(a, "norte");
        ListView list = results(a, 1);
        // The first tap follows straight away, without a confirmation dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_favorito).performClick();
        assertTrue(waitFor(() -> followed(3, 2)));

        // Unfollowing takes effect only after the confirmation dialog's yes button is pressed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_favorito).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        assertTrue(waitFor(() -> !followed(3, 2)));
        // The dialog count taken here lets the check after the re-follow prove that following
        // again opened no new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_favorito).performClick();
        assertTrue(waitFor(() -> followed(3, 2)));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // A second unfollow checks that the button keeps toggling after a full follow/unfollow
        // cycle.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_favorito).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        assertTrue(waitFor(() -> !followed(3, 2)));
    }

    @Test
    public void helpShowsFeaturedQuestionsAndCategoriesAndSearchesArticles() throws Exception {
        signIn("ana@example.com");
        AyudaActivity a = Robolectric.buildActivity(AyudaActivity.class).setup().get();
        assertTrue(waitFor(() -> a.findViewById(R.id.cargando).getVisibility() == View.GONE));
        assertEquals("Cómo recuperar tu contraseña|\nCómo confirmar tu asistencia a un partido|\n", rows(a.findViewById(R.id.preguntas_frecuentes)));
        assertEquals("Tu cuenta|\nTorneos y partidos|\n", rows(a.findViewById(R.id.categorias)));

        // The upper-case "FOTO" finds "foto", so matching ignores case. Results replace the
        // featured questions in the same list, and the categories container is hidden.
        search(a, "FOTO");
        ListView faqs = a.findViewById(R.id.preguntas_frecuentes);
        assertTrue(waitFor(() -> a.findViewById(R.id.contenedor_categorias).getVisibility() == View.GONE));
        assertEquals("Cómo cambiar tu foto de perfil|\n", rows(faqs));
        // A query with no match shows the empty-content view.
        search(a, "natación");
        assertTrue(waitFor(() -> a.findViewById(R.id.sin_contenido).getVisibility() == View.VISIBLE));
    }

    @Test
    public void helpWithoutCategoriesStillShowsTheFeaturedQuestions() throws Exception {
        signIn("ana@example.com");
        // `table` hands back the array the server serves from, so emptying it here hides every
        // category from the screen. `saved` is a deep copy made through a JSON text round trip.
        JSONArray categories = server.table("faq_categorias");
        JSONArray saved = new JSONArray(categories.toString());
        while (categories.length() > 0) categories.remove(0);
        try {
            AyudaActivity a = Robolectric.buildActivity(AyudaActivity.class).setup().get();
            assertTrue(waitFor(() -> a.findViewById(R.id.cargando).getVisibility() == View.GONE));
            // With no categories, the featured questions stay visible and the empty-content view
            // stays hidden.
            assertEquals(View.VISIBLE, a.findViewById(R.id.contenedor_preguntas).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.sin_contenido).getVisibility());
        } finally {
            // The rows are re-appended in their original order even when an assertion fails, so
            // later tests still see the categories.
            for (int i = 0; i < saved.length(); i++) categories.put(saved.get(i));
        }
    }

    @Test
    public void categoryListsItsArticlesAndAnArticleShowsItsText() throws Exception {
        signIn("ana@example.com");
        AyudaActivity help = Robolectric.buildActivity(AyudaActivity.class).setup().get();
        ListView categories = help.findViewById(R.id.categorias);
        assertTrue(waitFor(() -> categories.getAdapter() != null));
        // Row 1 is "Torneos y partidos", whose two articles are listed below.
        categories.getAdapter().getView(1, null, categories).findViewById(R.id.row_categoria).performClick();

        // `started` returns the intent the help screen launched, so building the category screen
        // from it passes the extras the app set.
        CategoriaActivity c = Robolectric.buildActivity(CategoriaActivity.class, started(help, CategoriaActivity.class)).setup().get();
        ListView articles = c.findViewById(R.id.lista_articulos);
        assertTrue(waitFor(() -> articles.getAdapter() != null));
        assertEquals("Cómo confirmar tu asistencia a un partido|\nCómo vincularte a un jugador|\n", rows(articles));
        articles.getAdapter().getView(1, null, articles).findViewById(R.id.row_articulo).performClick();

        ArticuloActivity a = Robolectric.buildActivity(ArticuloActivity.class, started(c, ArticuloActivity.class)).setup().get();
        assertTrue(waitFor(() -> a.findViewById(R.id.cargando).getVisibility() == View.GONE));
        assertEquals("Cómo vincularte a un jugador", ((TextView) a.findViewById(R.id.titulo_articulo)).getText().toString());
        WebView body = a.findViewById(R.id.articulo_webview);
        // The body is read from Robolectric's record of the last `loadDataWithBaseURL` call, which
        // must be exactly the article's HTML.
        assertEquals("<p>Abre la ficha del jugador y pulsa <b>Vincular</b>.</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
    }
}
