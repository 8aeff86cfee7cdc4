/*
 * Deletes the file at the option's videoPixelNULLPath when run as a Runnable.
 */
package com.lansosdk.box;

/**
 * 删除像素文件的任务;
 */
final class DeletePixelFileTask implements Runnable {
	private LSOVideoOption option;

	DeletePixelFileTask(LSOVideoOption o) {
		option = o;
	}

	@Override
	public final void run() {
		FileUtils.deleteFile(option.videoPixelNULLPath);
	}
}
