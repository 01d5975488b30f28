/*
 * Shows the notices of one category in a vertical list. The category id goes from the constructor
 * into the fragment arguments, and onCreateView reads it back before initList builds the
 * RecyclerView and adapter over newsList and calls loadNews. loadNews sends a GET request with the
 * id, and its callback turns each record under data.data into a NoticeModel, appends it to
 * newsList and refreshes the adapter. The adapter holds the same list object, so loadNews changes
 * the list's contents and never replaces the list itself.
 */
package com.alrolio.tftc.newadd.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.adapter.NewsListAdapter;
import com.alrolio.tftc.newadd.model.NoticeModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Shows the notices of one category, whose id is handed to the constructor, kept in the arguments
 * that the system hands back to a fragment it makes again, and sent as the "id" request field.
 */
@SuppressLint("ValidFragment")
public class News_list_fragment extends Fragment {
    /**
     * Set in onCreateView, and initList looks up its views here, so initList can only run after
     * inflation.
     */
    private View rootView = null;
    /**
     * Empty only until onCreateView copies the argument stored by the one-argument constructor.
     */
    private String categoryId = "";
    /**
     * The adapter is built over this very instance, so clearing or adding here is what the list
     * shows once the adapter is notified.
     */
    private ArrayList<NoticeModel> newsList = new ArrayList<>();
    private NewsListAdapter adapter;
    private RecyclerView newsRecycler;

    /**
     * Used when the system makes the fragment again; the category then comes from the arguments
     * kept from the first instance.
     */
    public News_list_fragment() {
    }

    public News_list_fragment(String categoryId) {
        Bundle arguments = new Bundle();
        arguments.putString("id", categoryId);
        setArguments(arguments);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        // The adapter must exist before loadNews runs, because the request callback calls
        // adapter.notifyDataSetChanged.
        newsRecycler = rootView.findViewById(R.id.rl_news_list);
        newsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NewsListAdapter(getContext(),newsList);
        newsRecycler.setAdapter(adapter);
        loadNews(categoryId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_new, container, false);
        // Reads the id stored under "id" by the one-argument constructor.
        categoryId = getArguments().getString("id");
        initList();
        return rootView;
    }

    /**
     * 通过id请求列表
     */
    public void loadNews(String categoryId) {
        // Emptied before each request so a second load does not append to the first one's rows;
        // the adapter hears of the change only when a record is added.
        newsList.clear();
        String url = ServerConfig.getApiUrl("/app/v2/notice/noticeList");
        // The sign is computed over this empty map together with the session token and avatar, so
        // the id and lan fields sent below are not among the values handed to SignUtils.
        TreeMap<String, String> map = new TreeMap<>();
        String sign = SignUtils.generateSign(UserSession.getInstance().getToken(), UserSession.getInstance().getAvatar(), map, "MD5");
        RequestParams request = new RequestParams(url);
        request.addBodyParameter("sign", sign);
        request.addBodyParameter("api_key", UserSession.getInstance().getToken());
        request.addBodyParameter("id", categoryId);
        request.addBodyParameter("lan", "2");
        x.http().get(request, new Callback.CacheCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("News_list_fragment", "onSuccess: " + request.toString());
                    JSONObject root = new JSONObject(result);
                    int code = root.getInt("code");
                    // Any code other than 200 logs the raw reply and returns, leaving the list as
                    // cleared above.
                    if (code != 200) {
                        Log.e("News_list_fragment", "getlist: " + result);
                        return;
                    }
                    // Records sit two levels down, under data.data; if either key is missing the
                    // JSONException is caught below, and records already appended stay in the
                    // list.
                    JSONArray data = root.getJSONObject("data").getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        NoticeModel info = new NoticeModel();
                        // The opt getters fall back to 0 or an empty string for an absent field,
                        // so a partial record still yields a model; optBoolean on fistop falls
                        // back to false.
                        info.setId(object.optInt("fid", 0));
                        info.setCreateAdmin(object.optInt("fcreateadmin", 0));
                        info.setCreateAdminName(object.optString("fcreateadmin_s", ""));
                        info.setModifyAdmin(object.optInt("fmodifyadmin", 0));
                        info.setModifyAdminName(object.optString("fmodifyadmin_s", ""));
                        info.setArticleType(object.optInt("farticletype", 0));
                        info.setTitle(object.optString("ftitle", ""));
                        info.setArticleTypeName(object.optString("farticletype_s", ""));
                        info.setTitleShort(object.optString("ftitle_short", ""));
                        Log.e("News_list_fragment", "短标题: " + object.optString("ftitle_sort", ""));
                        info.setContext(object.optString("fcontext", ""));
                        info.setAgentId(object.optInt("fagentid", 0));
                        info.setVersion(object.optString("version", ""));
                        info.setAbstract(object.optString("fabstract", ""));
                        info.setCoinIntroShort(object.optString("fcointent_indexShort", ""));
                        info.setLookCount(object.optInt("flookcount", 0));
                        info.setDescription(object.optString("fdescription", ""));
                        info.setKeyword(object.optString("keyword", ""));
                        info.setImage(object.optString("findeximg", ""));
                        info.setType(object.optInt("ftype", 0));
                        info.setTop(object.optBoolean("fistop"));
                        info.setCreateDate(object.optString("fcreatedate", ""));
                        info.setUpdateTime(object.optString("fupdatetime", ""));
                        newsList.add(info);
                        // Called once per appended record, so three records refresh the adapter
                        // three times, and an empty data array never refreshes it.
                        adapter.notifyDataSetChanged();
                        Log.e("News_list_fragment", "vertical_banner: " + object.optString("ftitle_sort", ""));
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the list keeps whatever was appended before
                    // it.
                    e.printStackTrace();
                    Log.e("News_list_fragment", "getlist: " + e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error is only logged, so the list stays empty after the earlier clear.
                Log.e("News_list_fragment", "getlist: 网络错误");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }
}
