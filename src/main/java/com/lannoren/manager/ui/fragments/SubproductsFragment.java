/*
 * Builds the dialog from its arguments alone. newInstance stores the product and the currency
 * symbol, and onCreateView titles the dialog with the product's name. It then lists
 * product.getSubproducts() through a ProductsAdapter with the row_product layout.
 */
package com.lannoren.manager.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lannoren.manager.R;
import com.lannoren.manager.models.ProductItem;
import com.lannoren.manager.ui.adapters.ProductsAdapter;

/**
 * Lists the subproducts of a product with their quantities and prices.
 */
public class SubproductsFragment extends BaseDialogFragment {

    private static final String ARG_PRODUCT = "product";
    private static final String ARG_CURRENCY = "currency";

    public static SubproductsFragment newInstance(ProductItem product, String currencySymbol) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRODUCT, product);
        args.putString(ARG_CURRENCY, currencySymbol);
        SubproductsFragment fragment = new SubproductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        // The product argument must be present, because its name and subproducts are read from it
        // directly.
        ProductItem product = getArguments().getParcelable(ARG_PRODUCT);
        getDialog().setTitle(product.getProductName());
        ((ListView) view.findViewById(android.R.id.list)).setAdapter(new ProductsAdapter(getActivity(),
                R.layout.row_product, product.getSubproducts(), getArguments().getString(ARG_CURRENCY)));
        return view;
    }
}
