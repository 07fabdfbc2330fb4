package com.ixvemex.adapter;

import android.content.Context;

import com.ixvemex.R;
import com.ixvemex.model.SceneItem;

import java.util.List;

/**
 * Scenes on the scene settings screen: the main screen's rows in the settings layout.
 */
public class SceneConfigAdapter extends SceneItemAdapter {

	public SceneConfigAdapter(Context ctx, List<SceneItem> mData) {
		super(ctx, mData);
		layout = R.layout.adapter_sceneconfig;
	}
}
