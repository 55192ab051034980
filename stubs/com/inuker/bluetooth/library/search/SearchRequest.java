// Stand-in for the BluetoothKit library (com.inuker.bluetooth.library).
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The phases of a search, run one after another in the order they were added.
 */
public class SearchRequest {

    public static class Task {
        public final boolean classic;
        public final int duration;

        Task(boolean classic, int duration) {
            this.classic = classic;
            this.duration = duration;
        }
    }

    private final List<Task> tasks;

    private SearchRequest(List<Task> tasks) {
        this.tasks = tasks;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public static class Builder {
        private final List<Task> tasks = new ArrayList<>();

        public Builder searchBluetoothClassicDevice(int duration) {
            tasks.add(new Task(true, duration));
            return this;
        }

        public Builder searchBluetoothLeDevice(int duration) {
            tasks.add(new Task(false, duration));
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(new ArrayList<>(tasks));
        }
    }
}
