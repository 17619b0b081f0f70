/*
 * Keeps a file-backed, in-memory cache of video detail lists, keyed first by page key and then by
 * category key, with each category holding an ordered video list. updateVideoDetailList merges
 * each fetched page into a category by its start index and sets the inherited updated flag when
 * anything changed. saveToFile writes the cache only while that flag is set, then clears it.
 * loadFromFile reads the file back, reverses the UrlEncoder step, parses with Gson and prunes
 * expired categories. init must run first, since it sets the cacheFileName that load and save use.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.utils.Logger;
import com.baidu.sw.library.utils.UrlEncoder;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.log.TimeLogger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 视频详情数据缓存
 */
public class VideoDetailListCache extends OnlineResource.BaseCache implements OnlineResource.Cache {
	private static final String TAG = "VideoDetailListData";
	
	/**分页数据缓存*/
	private CacheData cache;
	
	@Override
	public void init() {
		// Both loadFromFile and saveToFile read and write under this name, so they depend on init
		// having run first.
		cacheFileName = "videoDatailList_v3.json";
		// Removes the file named videoDatailList_v2.json if it exists, leaving only the file named
		// above in use by this class.
		deleteOldCacheFile();
	}
	
	@Override
	public void release() {
	}
	
	/**
	 * 从文件加载数据缓存
	 * @return 是否加载成功
	 */
	@Override
	public boolean loadFromFile() {
		boolean result = false;
		try {
			// Splits are only dumped at the end, so the early returns below produce no timing log.
			TimeLogger tl = new TimeLogger("[Cache] loadVideoPageCache");
			//cache文件不存在,直接返回
			if(!FileHelper.isCommonFileExists(cacheFileName)) {
				Logger.debug(TAG, String.format("loadVideoPageCache file is not exist!"));
				return result;
			}
			tl.addSplit("isExistCommonFile");
			//获取文件内容
			String json = FileHelper.readFromCommonFile(cacheFileName);
			// An empty file ends the load with false and leaves the in-memory cache untouched.
			if(json.isEmpty()) {
				Logger.debug(TAG, String.format("loadVideoPageCache json is null!"));
				return result;
			}
			tl.addSplit("readFromCommonFile");
			// saveToFile passes the JSON through UrlEncoder.encode before writing, so the text is
			// decoded here before Gson sees it.
			String jsonOriginal = UrlEncoder.decode(json);
			if(jsonOriginal.isEmpty()) {
				Logger.debug(TAG, String.format("loadVideoPageCache jsonOriginal is null!"));
				return result;
			}
			tl.addSplit("getFromBase64");
			//解析
			Gson gson = new Gson();
			// The parsed object replaces the whole in-memory cache, including any unsaved changes
			// made before this call.
			cache = gson.fromJson(jsonOriginal, CacheData.class);
			tl.addSplit("fromJson");
			//清理过期的资源
			if(cache != null) {
				// Assigns rather than ORs, so the pending-save flag afterwards reflects only
				// whether pruning removed something. If it did, the next saveToFile rewrites the
				// file without those categories.
				updated = removeExpiredData();
				tl.addSplit("fiterExpiredData");
			}
			tl.dumpToLog();
			Logger.debug(TAG, String.format("loadVideoPageCache finished!"));
			// Reached even when Gson produced null, so true means the file was read and parsed
			// without an exception, not that data exists.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during reading or parsing deletes the file, so the next load finds no
			// file and returns false instead of failing the same way again.
			FileHelper.deleteFromCommonFile(cacheFileName);
			Logger.error(TAG, String.format("loadVideoPageCache exception!"));
		}
		return result;
	}
	
	/**
	 * 保存数据缓存到文件, 数据内容变化时写文件
	 */
	@Override
	public boolean saveToFile() {
		boolean result = false;
		try {
			if(cache == null) {
				Logger.debug(TAG, String.format("saveVideoPageCache cache is null!"));
				return result;
			} else if(!updated) {
				Logger.debug(TAG, String.format("saveVideoPageCache no updated!"));
				return result;
			}
			// The flag is cleared before encoding and writing, so if a later step returns early or
			// throws, these changes are not written again until another update sets the flag.
			updated = false;//置为没有变化
			TimeLogger tl = new TimeLogger("[Cache] saveVideoPageCache");
			//生成json
			Gson gson = new Gson();
			String json = gson.toJson(cache);
			if(json.isEmpty()) {
				Logger.debug(TAG, String.format("saveVideoPageCache json is null!"));
				return result;
			}
			tl.addSplit("toJson");
			String jsonBase64 = UrlEncoder.encode(json);
			if(jsonBase64.isEmpty()) {
				Logger.debug(TAG, String.format("saveVideoPageCache jsonBase64 is null!"));
				return result;
			}
			tl.addSplit("getToBase64");
			// The existing file is removed first, then rewritten in full with the encoded JSON.
			FileHelper.deleteFromCommonFile(cacheFileName);
			tl.addSplit("deleteFromCommonFile");
			FileHelper.writeToCommonFile(cacheFileName, jsonBase64);
			tl.addSplit("writeToCommonFile");
			tl.dumpToLog();
			Logger.debug(TAG, String.format("saveVideoPageCache finished!"));
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, String.format("saveVideoPageCache exception!"));
		}
		return result;
	}
	
	@Override
	public boolean removeExpiredData() {
		if(cache == null) {
			return false;
		}
		boolean modified = false;
		if(null != cache.categories) {
			for (Map.Entry<String, List<CategoryCache>> entry : cache.categories.entrySet()) {
				List<CategoryCache> videoCategoryList = entry.getValue();
				if (null == videoCategoryList || videoCategoryList.isEmpty())
					continue;
				// Iterates backwards so that remove(i) only shifts entries already visited. Null
				// entries are skipped and kept.
				for (int i = videoCategoryList.size() - 1; i >= 0; --i) {
					CategoryCache videoCategoryCache = videoCategoryList.get(i);
					if (null == videoCategoryCache)
						continue;
					if (videoCategoryCache.isExpired()) {
						videoCategoryList.remove(i);
						modified = true;
						Logger.debug(TAG, String.format("VideoPageCache cache expired, pageKey=%s, categoryKey=%s", entry.getKey(), videoCategoryCache.categoryKey));
					}
				}
			}
		}
		return modified;
	}

	@Override
	public boolean clearAll() {
		// Returns true whenever the map exists, even if it was already empty. It does not set the
		// pending-save flag, so the file keeps the old data until another change triggers a save.
		if(null == cache || null == cache.categories)
			return false;
		if(!cache.categories.isEmpty()) {
			cache.categories.clear();
		}
		return true;
	}

	@Override
	public boolean hasAnyData() {
		if(null == cache || null == cache.categories)
			return false;
		if(cache.categories.isEmpty()) {
			return false;
		}
		// Returns true as soon as any category holds a non-empty video list. Pages whose
		// categories are all empty count as having no data.
		for (Iterator<Map.Entry<String, List<CategoryCache>>> iterator = cache.categories.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, List<CategoryCache>> entry = iterator.next();
			if(null == entry)
				continue;
			List<CategoryCache> videoCategoryList = entry.getValue();
			if(null == videoCategoryList || videoCategoryList.isEmpty())
				continue;
			for (CategoryCache videoCategoryCache : videoCategoryList) {
				if (null == videoCategoryCache)
					continue;
				if (null != videoCategoryCache.videos && !videoCategoryCache.videos.isEmpty())
					return true;
			}
		}
		return false;
	}

	/**
	 * 删除旧的缓存文件
	 */
	private void deleteOldCacheFile() {
		//删除影视视频列表数据的v2版本
		final String videoDetailListDataCacheFileNameV2 = "videoDatailList_v2.json";
		if(FileHelper.isCommonFileExists(videoDetailListDataCacheFileNameV2))
			FileHelper.deleteFromCommonFile(videoDetailListDataCacheFileNameV2);
	}
	
	/**
	 * 判断是否有分类数据缓存
	 * @return 是否有分类数据
	 */
	public boolean hasCategoryData(String pageKey, String categoryKey) {
		CategoryCache videoCategoryCache = findCategoryCache(pageKey, categoryKey);
		if(null == videoCategoryCache || null == videoCategoryCache.videos || videoCategoryCache.videos.isEmpty())
			return false;
		return true;
	}
	
	/** 
	 * 清理页缓存
	 */
	public boolean clearPage(String pageKey) {
		// Removes every category entry of the page but keeps the now-empty list under the page
		// key. Returns false if the page is unknown or already empty.
		List<CategoryCache> videoCategoryList = getCategoryList(pageKey);
		if (null == videoCategoryList || videoCategoryList.isEmpty())
			return false;
		videoCategoryList.clear();
		return true;
	}
	
	/** 
	 * 清理分类缓存
	 */
	public boolean clearCategory(String pageKey, String categoryKey) {
		CategoryCache videoCategoryCache = findCategoryCache(pageKey, categoryKey);
		if (null == videoCategoryCache || null == videoCategoryCache.videos || videoCategoryCache.videos.isEmpty())
			return false;
		// Only the video list is cleared. The category entry and its timestamps stay, so
		// getCategoryCount then returns -1 for it.
		videoCategoryCache.videos.clear();
		return true;
	}
	
	/**
	 * 获取数据缓存中的视频列表
	 * @param pageKey	页面分类
	 * @param categoryKey	子分类
	 * @param start	开始下标
	 * @param limit	数量
	 * @return 视频详情缓存列表
	 */
	public List<VideoDetailBean> getVideoDetailList(String pageKey,
			String categoryKey, int start, int limit) {
		CategoryCache videoCategoryCache = findCategoryCache(pageKey, categoryKey);
		if(null == videoCategoryCache)
			return null;
		if(null == videoCategoryCache.videos || videoCategoryCache.videos.isEmpty())
			return null;
		// With start=20, limit=10 and 25 cached videos, indices 20 to 24 are copied, giving 5
		// items. When start is at or past the cached size the method returns null, not an empty
		// list.
		int startIndex = start;
		int endIndex = start + limit;
		List<VideoDetailBean> videoDetailList = null;
		if(videoCategoryCache.videos.size() > startIndex){
			videoDetailList = new ArrayList<VideoDetailBean>();
			for(int i = startIndex; i < endIndex && i < videoCategoryCache.videos.size(); i++){
				VideoDetailBean videoDetailBean = videoCategoryCache.videos.get(i);
				// Null cached entries are skipped, so the result can hold fewer items than the
				// index range.
				if(null != videoDetailBean) {
					videoDetailList.add(videoDetailBean);
					Logger.debug(TAG, String.format("[getVideoDetailListWithPageType] fetch data in cache:" +
							"pageKey=%s, categoryKey=%s, id=%d, name=%s", pageKey, categoryKey, videoDetailBean.getId(), videoDetailBean.getName()));
				}
			}
			Logger.debug(TAG, String.format("[getVideoDetailListWithPageType], pageKey=%s, categoryKey=%s, size=%d, total=%d", pageKey, categoryKey, videoDetailList.size(), videoCategoryCache.videos.size()));
		}
		return videoDetailList;
	}
	
	/**
	 * 获取数据缓存中的影视视频数量
	 * @param pageKey	页面分类
	 * @param categoryKey	子分类
	 * @return 视频总数，-1表示无分类缓存
	 */
	public int getCategoryCount(String pageKey, String categoryKey) {
		// Returns -1 both for a missing category and for one whose list is empty, so callers
		// cannot tell the two apart.
		CategoryCache videoCategory = findCategoryCache(pageKey, categoryKey);
		if(null == videoCategory || null == videoCategory.videos || videoCategory.videos.isEmpty())
			return -1;
		return videoCategory.videos.size();
	}
	
	/**
	 * 更新影视视频数据列表
	 * @param start	开始下标
	 * @param newVideoList	更新的视频列表
	 * @return 是否更新了列表
	 */
	public boolean updateVideoDetailList(String pageKey, String categoryKey, int start, int limit, List<VideoDetailBean> newVideoList) {
		// This local holds only this call's outcome. It is later merged into the field of the same
		// name.
		boolean updated = false;
		if(null == newVideoList || newVideoList.isEmpty())
			return updated;
		Logger.debug(TAG, String.format("[updateVideoDetailListWithPageType] start:pageKey=%s, categoryKey=%s", pageKey, categoryKey));
		// Creates the page and category entries if absent, so the lookup on the next line finds
		// them. An empty newVideoList returns earlier and creates nothing.
		ensureCategoryCache(pageKey, categoryKey);
		CategoryCache loaclCategoryInfo = findCategoryCache(pageKey, categoryKey);
		if(null != loaclCategoryInfo && null != loaclCategoryInfo.videos) {
			int newSize = newVideoList.size();
			int localSize = loaclCategoryInfo.videos.size();
			// Append case. For example, with 20 cached videos and start=20, the new page is added
			// at the end.
			if(localSize == start){
				loaclCategoryInfo.videos.addAll(localSize, newVideoList);
				updated = true;
				for (VideoDetailBean videoDetailBean : newVideoList) {
					if(null != videoDetailBean) {
						Logger.debug(TAG, String.format("[updateVideoDetailListWithPageType] add new data in end:pageKey=%s, categoryKey=%s, id=%d, name=%s",pageKey, categoryKey, videoDetailBean.getId(), videoDetailBean.getName()));
					}
				}
			} else if(localSize > start) {
				//移除中间位置,可能有新数据，最后一页可能不满
				if(newSize >= limit || localSize == start + newSize) {
					for (int i = 0; i < newSize; i++) {
						VideoDetailBean newVideoDetail = null;
						VideoDetailBean oldVideoDetail = null;
						if(localSize > start + i) {
							//列表中间的替换
							oldVideoDetail = loaclCategoryInfo.videos.get(start + i);
							newVideoDetail = newVideoList.get(i);
							// Only positions where ListUtils.isSame reports a difference are
							// overwritten and counted as an update.
							if (!ListUtils.isSame(oldVideoDetail, newVideoDetail)) {
								loaclCategoryInfo.videos.set(start + i, newVideoDetail);
								updated = true;
								if (null != oldVideoDetail)
									Logger.debug(TAG, String.format("[updateVideoDetailListWithPageType] replace old data:pageKey=%s, categoryKey=%s, id=%d, name=%s",pageKey, categoryKey, oldVideoDetail.getId(), oldVideoDetail.getName()));
							}
						} else {
							//列表结尾的插入
							newVideoDetail = newVideoList.get(i);
							loaclCategoryInfo.videos.add(newVideoDetail);
							updated = true;
							if (null != newVideoDetail)
								Logger.debug(TAG, String.format("[updateVideoDetailListWithPageType] insert new data:pageKey=%s, categoryKey=%s, id=%d, name=%s",pageKey, categoryKey, newVideoDetail.getId(), newVideoDetail.getName()));
						}
					}
				} else {
					//最后一页数据有更新列表不够的情况,更新数据时关联之前的数据会有问题，只能移除列表尾部后再做插入
					for (int i = localSize - 1; i >= start && i != -1; --i) {
						loaclCategoryInfo.videos.remove(i);
					}
					for (int i = 0; i < newSize; i++) {
						VideoDetailBean newVideoDetail = newVideoList.get(i);
						loaclCategoryInfo.videos.add(newVideoList.get(i));
						if (null != newVideoDetail)
							Logger.debug(TAG, String.format("[updateVideoDetailListWithPageType] add new data in end by remove old:pageKey=%s, categoryKey=%s, id=%d, name=%s",pageKey, categoryKey, newVideoDetail.getId(), newVideoDetail.getName()));
					}
					updated = true;
				}
			} else {
				// start is past the cached end, which would leave a gap, so nothing is stored. The
				// timestamps below are still refreshed and the pending-save flag is left as it was.
				Logger.debug(TAG, String.format("[updateVideoDetailListWithPageType] error:pageKey=%s, categoryKey=%s, localSize=%d, start=%d",pageKey, categoryKey, localSize, start));
			}
			// Both timestamps are refreshed whenever the category exists, even when no video
			// changed.
			loaclCategoryInfo.updateTime();
			cache.updateTime();
			// This call's result is OR-ed into the pending-save flag.
			this.updated = this.updated || updated;
			Logger.debug(TAG, String.format("[updateVideoDetailListWithPageType] end:pageKey=%s, categoryKey=%s",pageKey, categoryKey));
		}
		return updated;
	}
	
	/**
	 * 获取页中的所有分类
	 */
	private List<CategoryCache> getCategoryList(String pageKey) {
		// Returns null when there is no cache, no map, or no entry for this page key.
		if (cache == null || null == cache.categories || !cache.categories.containsKey(pageKey))
			return null;
		return cache.categories.get(pageKey);
	}
	
	/**
	 * 查找某个分类缓存
	 */
	private CategoryCache findCategoryCache(String pageKey, String categoryKey) {
		List<CategoryCache> videoCategoryList = getCategoryList(pageKey);
		if (null == videoCategoryList)
			return null;
		for (int i = 0; i < videoCategoryList.size(); i++) {
			CategoryCache info = videoCategoryList.get(i);
			// Returns the first non-null entry whose categoryKey equals the argument. Later
			// entries with the same key are never reached.
			if (null != info && info.categoryKey.equals(categoryKey))
				return info;
		}
		return null;
	}
	
	/**
	 * 确保某个分类缓存的存在
	 */
	private void ensureCategoryCache(String pageKey, String categoryKey) {
		if(cache == null) {
			cache = new CacheData();
		}
		if(null == cache.categories) {
			cache.categories = new HashMap<String, List<CategoryCache>>();
		}
		// A category is added only when no existing entry of the page has this key, so repeated
		// calls do not create duplicates.
		if(cache.categories.containsKey(pageKey)) {
			List<CategoryCache> videoCategoryList = cache.categories.get(pageKey);
			boolean find = false;
			for (CategoryCache info : videoCategoryList) {
				if(info.categoryKey.equals(categoryKey)) {
					find = true;
					break;
				}
			}
			if(!find) {
				CategoryCache info = new CategoryCache();
				info.categoryKey = categoryKey;
				info.videos = new ArrayList<VideoDetailBean>();
				videoCategoryList.add(info);
			}
		} else {
			// A new page gets a list holding just the new category, with an empty video list ready
			// for the append case.
			CategoryCache info = new CategoryCache();
			info.categoryKey = categoryKey;
			info.videos = new ArrayList<VideoDetailBean>();
			List<CategoryCache> videoCategoryList = new ArrayList<CategoryCache>();
			videoCategoryList.add(info);
			cache.categories.put(pageKey, videoCategoryList);
		}
	}
	
	/**
	 * 影视详情数据缓存,多页，每页多个分类
	 */
	public static class CacheData extends OnlineResource.BaseData {
		/**页面分类key对分类列表数据缓存的map*/
		private Map<String, List<CategoryCache>> categories;
	}
	
	/**
	 * 影视详情列表数据缓存的单分类数据内容
	 */
	public static class CategoryCache extends OnlineResource.BaseData {
		/**分类key*/
		private String categoryKey;
		/**分类的视频列表*/
		private List<VideoDetailBean> videos;
	}
}
