/*
 * Shows BlockSMSKeyword items as list rows with their keyword text, and offers helpers that add,
 * look up, remove or clear keywords in the backing list. getView reuses rows and caches the text
 * view in a holder set as the row's tag.
 */
package com.torteren.privacy.ui.activity.block.sms.keyword;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torteren.privacy.R;
import com.torteren.privacy.model.BlockSMSKeyword;

import java.util.List;

public class KeyWordSetAdapter extends ArrayAdapter<BlockSMSKeyword> {
	private KeyWordSetActivity mActivity;
	private LayoutInflater mInflater;

	public KeyWordSetAdapter(KeyWordSetActivity activity,
			List<BlockSMSKeyword> keywordList) {
		super(activity, 0, keywordList);

		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlockSMSKeyword current = getItem(position);

		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.keyword_set_list_item, null);
		}

		// A recycled row keeps its holder in the tag, so the text view is looked up only once per
		// inflated row.
		ViewHolder viewCache = (ViewHolder) convertView.getTag();
		if (viewCache == null) {
			viewCache = new ViewHolder();
			viewCache.keySms = (TextView) convertView.findViewById(R.id.name);

		}

		viewCache.keySms.setText(current.getKeyword());

		convertView.setTag(viewCache);
		return convertView;
	}

	private class ViewHolder {
		public TextView keySms;

	}

	/**
	 * 添加关键字到黑名单
	 * 
	 * @param mKeyword
	 */
	public void addOneLine(BlockSMSKeyword mKeyword) {
		add(mKeyword);
		notifyDataSetChanged();
	}

	/**
	 * 根据关键字 ID 查找关键字并刷新列表
	 * 
	 * @param mKeyword
	 */
	public void updateById(BlockSMSKeyword mKeyword) {
		int id = mKeyword.getId();
		int count = getCount();

		for (int i = 0; i < count; i++) {
			BlockSMSKeyword current = getItem(i);

			if (current.getId() == id) {
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 根据关键字 ID 删除黑名单上的关键字
	 * 
	 * @param mKeyword
	 */

	public void removeByid(BlockSMSKeyword mKeyword) {
		int id = mKeyword.getId();

		int count = getCount();

		// Only the first item with a matching id is removed. For ids 4, 7, 7 and a keyword with id
		// 7, one item with id 7 remains. With no match the list is unchanged but still notified.
		for (int i = 0; i < count; i++) {
			BlockSMSKeyword current = getItem(i);

			if (current.getId() == id) {
				remove(current);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除所有的关键字
	 */
	public void removeAll() {
		// ArrayAdapter.clear notifies the list itself while change notification is on, so no
		// explicit notify follows.
		clear();
	}

}
