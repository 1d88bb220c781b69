package br.com.valsatro.app.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a listing: its items and how many pages there are.
 */
public class ListApi<T> {

    public List<T> items;

    @SerializedName("total_pages")
    public int totalPages;
}
