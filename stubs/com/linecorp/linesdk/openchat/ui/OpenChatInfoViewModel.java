// Stand-in for the LINE SDK's OpenChatInfoViewModel: the values of the "create open chat" form
// (room name, description, whether it can be searched, the member's profile name).
package com.linecorp.linesdk.openchat.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class OpenChatInfoViewModel extends ViewModel {
    private final MutableLiveData<String> name = new MutableLiveData<>("");
    private final MutableLiveData<String> description = new MutableLiveData<>("");
    private final MutableLiveData<Boolean> searchIncluded = new MutableLiveData<>(Boolean.TRUE);
    private final MutableLiveData<String> profileName = new MutableLiveData<>("");

    /** The room name. */
    public MutableLiveData<String> x() {
        return name;
    }

    /** The room description. */
    public MutableLiveData<String> z() {
        return description;
    }

    /** Whether the room shows up in searches. */
    public MutableLiveData<Boolean> I() {
        return searchIncluded;
    }

    /** The member's profile name in the room. */
    public MutableLiveData<String> B() {
        return profileName;
    }

    public LiveData<String> getName() {
        return name;
    }

    public LiveData<String> getDescription() {
        return description;
    }

    public LiveData<Boolean> isSearchIncluded() {
        return searchIncluded;
    }

    public LiveData<String> getProfileName() {
        return profileName;
    }
}
