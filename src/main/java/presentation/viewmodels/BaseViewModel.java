package presentation.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlinx.serialization.json.Json;

/**
 * The base of the app's ViewModels: whether a load is running (bound to the screen's progress bar) and
 * the JSON format that decodes the server's replies.
 */
public abstract class BaseViewModel extends ViewModel {

    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

    protected Json json() {
        return Json.Default;
    }
}
