/*
 * Keeps a cache of view transformers keyed by transformation id and applies one to a view. On the
 * first call for an id, a case-insensitive match picks which transformer to create and stores it
 * under the id exactly as given. Later calls reuse that transformer. An id with no match caches
 * nothing, so the view is left unchanged.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;

import java.util.HashMap;

/**
 * MIA interface for view transformers.
 */
public class OptimusPrime {
	/**
	 * Created lazily on the first getInstance call. The constructor is public too, and each new
	 * instance has its own empty cache.
	 */
	private static OptimusPrime instance = null;

	public static OptimusPrime getInstance() {
		if (instance == null) {
			instance = new OptimusPrime();
		}
		return instance;
	}

	/**
	 * Keys keep the caller's casing, so "CollectionTmplV2" and "collectiontmplv2" each get their
	 * own CollectionTmplV2 instance.
	 */
	private HashMap<String, BaseTransformer> transformers = null;

	/**
	 * Basic constructor.
	 */
	public OptimusPrime() {
		super();

		transformers = new HashMap<String, BaseTransformer>();

	}

	/**
	 * Transforms the given view by the given transformation_id.
	 *
	 * @param transformation_id
	 *            transformation_id.
	 * @param view
	 *            view to be transformed.
	 */
	public void transform(final String transformation_id, final View view) {
		// first create transformers
		if (!transformers.containsKey(transformation_id)) {
			// A null id or view stops here, before any transformer is created.
			if (transformation_id == null || view == null) {
				return;
			}
			try {
				if (transformation_id.equalsIgnoreCase("miabasictableviewcell")) {
					transformers.put(transformation_id, new MIABasicTableViewCell());
				} else if (transformation_id.equalsIgnoreCase("collectiontmplv0")) {
					transformers.put(transformation_id, new CollectionTmplV0());
				} else if (transformation_id.equalsIgnoreCase("collectiontmplv2")) {
					transformers.put(transformation_id, new CollectionTmplV2());
				} else if (transformation_id.equalsIgnoreCase("collectiontmplv8")) {
					transformers.put(transformation_id, new CollectionTmplV8());
				} else if (transformation_id.equalsIgnoreCase("miapoitmplcell")) {
					transformers.put(transformation_id, new MIAPoiTmplCell());
				} else if (transformation_id.equalsIgnoreCase("formtmplsquaretextfield")) {
					transformers.put(transformation_id, new FormTmplSquareTextField());
				} else if (transformation_id.equalsIgnoreCase("formtmpltextfield")) {
					transformers.put(transformation_id, new FormTmplTextField());
				} else if (transformation_id.equalsIgnoreCase("miaproductcollectioncartcelltmpl0")) {
					transformers.put(transformation_id, new MIAProductCollectionCartCellTmpl0());
				} else if (transformation_id.equalsIgnoreCase("miaproductcollectioncartcelltmpl1")) {
					transformers.put(transformation_id, new MIAProductCollectionCartCellTmpl1());
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		// then use them
		if (transformers.containsKey(transformation_id)) {
			transformers.get(transformation_id).transform(view);
		}
	}
}
