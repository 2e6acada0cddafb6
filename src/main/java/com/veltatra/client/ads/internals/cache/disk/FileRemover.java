/*
 * Contract for deleting a single cached file from the disk cache.
 */
package com.veltatra.client.ads.internals.cache.disk;

import java.io.File;

/**
 * 删除缓存文件
 */
public interface FileRemover {
  void remove(File file);
}
