package com.example.holder;

/**
 * Implemented by the search screen: runs the search again after a search option is picked.
 */
public interface SearchItemSelectHandler {

    /**
     * No arguments: the search runs again with the options as they now stand.
     */
    void makeSearchBySelectItem();
}
