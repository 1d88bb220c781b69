package br.com.valsatro.app.model.consts;

import br.com.valsatro.app.R;

/**
 * Extras the user can get, with their icon.
 */
public enum Product {
    Restore(R.drawable.ic_restore);

    public final int image;

    Product(int image) {
        this.image = image;
    }
}
