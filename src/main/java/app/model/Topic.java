/*
 * Topic with an id, a name and a list of tag strings; toString returns the name.
 */
package app.model;

import java.util.ArrayList;

public class Topic {

    private String id, name;
    private ArrayList<String> tags;

    public Topic(String id, String name, ArrayList<String> tags) {
        this.id = id;
        this.name = name;
        this.tags = tags;
    }

    /**
     * Returns the list it was given, so adding to it changes this topic.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
