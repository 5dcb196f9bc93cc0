/*
 * Plain record for one audio or video entry in a paged list: its position, deletion state, links
 * to related entries, file path, selection and button.
 */
package org.zenvenix;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

class ExtMvData {
	public int idx;             // 位于当前页的从上到下顺序索引（-2表示正在播放，-1表示正在插入， 0表示为未知）
	public int pageIdx;         // 当前页码
	public int deleted;         // 是否已被删除（0表示正常，1表示已删除）
	public int preIdx;          // 与该音视频前一次等长时长引用的列表索引（0表示未知）
	public int nextIdx;         // 与该音视频下一次等长时长引用的列表索引（0表示未知）
	public String filepath;     // 音视频对应的文件存储路径
	public boolean selected;    // 该音视频是否已被选种
	public FloatingActionButton btn = null; // 音视频对应的按钮对象指针
}
