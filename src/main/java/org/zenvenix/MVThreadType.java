/*
 * Names the kinds of worker thread the program tells apart.
 */
package org.zenvenix;

enum MVThreadType {
	kBaseThread,
	kBackgroundThread,  // 后台转码线程
	kTranscodeThread,
	kMediaPlayThread    // 正负片播放线程
}
