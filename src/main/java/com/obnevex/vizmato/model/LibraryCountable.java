/*
 * Lets a library entry report how many rows it contributes.
 */
package com.obnevex.vizmato.model;

public interface LibraryCountable {
    int getItemCount();
}
