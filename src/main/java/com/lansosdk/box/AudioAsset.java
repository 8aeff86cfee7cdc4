/*
 * Wraps an audio file: the constructor parses it with AudioSource2, rejects files that fail to
 * prepare or carry no audio, and getDurationUs reads the duration from that parsed source.
 */
package com.lansosdk.box;

import java.io.IOException;

/**
 * 类,封装音频资源<br>
 *
 */
public final class AudioAsset {
	
	private AudioSource2 mediaInfo;  //音频文件的信息
	private String path;  //音频文件的绝对路径
	
	
	/**
	 * 构造函数.
	 * @param assetPath 音频文件的绝对路径
	 * @throws IOException 如果文件无法解析或没有音频,则抛出异常.
	 */
	public AudioAsset(String assetPath)throws IOException
	{
		this.mediaInfo = new AudioSource2(assetPath);
		
		if ((this.mediaInfo.prepare() == false) || (mediaInfo.hasAudio() == false)) 
		{
			throw new IOException("LSOAsset ERROR. input file error. media Info :"+mediaInfo);
		}
		
		// The path is stored only after the file has passed both checks.
		this.path=assetPath;
	}
	
	/**
	 * 获取音频文件对应的时长,单位是us(微妙)
	 * @return 时长,单位是us(微妙)
	 */
	public final long getDurationUs() {
		return mediaInfo.getDurationUs();
	}
	
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}
}
