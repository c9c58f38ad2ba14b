/*
 * Callback that refreshes one adapter item's ViewHolder with the given data.
 */
package net.torromex.smartclass.teacher.common.recycler;

/**
 * 这个和自身有关，因为他是自身Item的一种更新
 */
public interface AdapterCallback<Data> {
	void update(Data data, RecyclerAdapter.ViewHolder<Data> holder);
}
