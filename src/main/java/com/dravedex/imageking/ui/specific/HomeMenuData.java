/*
 * Builds the home screen's feature menu from three fixed lists kept in step by index: titles,
 * one-line descriptions and drawable ids, so entry i of each list describes the same feature.
 * getAllMenus pairs all of them into visible HomeMenuBean items, while getSingleImageMenus and
 * getPdfMenus keep only the entries whose titles they name. withCurrentIcons uses the title as the
 * key to refresh icons on a list read back from storage. Each call builds new lists, so callers
 * may change what they get back.
 */
package com.dravedex.imageking.ui.specific;

import com.dravedex.imageking.R;
import com.dravedex.imageking.bean.HomeMenuBean;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuData {
    /**
     * Index i here must match index i of getTitles and getIcons. The builders read all three lists
     * with the same index, so a missing entry throws IndexOutOfBoundsException and an extra one is
     * never read.
     */
    public static List<String> getDescriptions() {
        List<String> list = new ArrayList<>();
        list.add("实时预览  超高压缩比");
        list.add("自选取区域 轻松扣图");
        list.add("批量压缩 图片处理");
        list.add("一寸、二寸证件照");
        list.add("支持1W张图片压缩");
        list.add("jpg、png、webp互转");
        list.add("批量压缩 打包zip文件");
        list.add("支持PDF页转为图片");
        list.add("选择图片打包成zip文件");
        list.add("支持多图片合成PDF");
        list.add("单个选取 批量操作");
        list.add("图片角度调整");
        list.add("彩色转黑白");
        list.add("手机工作站 电脑操作");
        return list;
    }

    /**
     * Drawable ids in title order. For example, index 7, the title "PDF转图片", maps to
     * ic_home_menu_pdf_to_image.
     */
    public static List<Integer> getIcons() {
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.ic_home_item_left_reduce);
        list.add(R.drawable.ic_home_menu_img_left_crop);
        list.add(R.drawable.ic_home_menu_mostimg_left_tag);
        list.add(R.drawable.ic_home_menu_img_left_idcard);
        list.add(R.drawable.ic_home_menu_dir_left_tag);
        list.add(R.drawable.ic_home_menu_img_left_convert);
        list.add(R.drawable.ic_home_menu_compresszip_left_tag);
        list.add(R.drawable.ic_home_menu_pdf_to_image);
        list.add(R.drawable.ic_home_menu_imgzip_left_tag);
        list.add(R.drawable.ic_home_menu_image_to_pdf);
        list.add(R.drawable.ic_home_menu_img_left_multicrop);
        list.add(R.drawable.ic_home_item_left_rotate);
        list.add(R.drawable.ic_home_menu_img_left_blackwhite);
        list.add(R.drawable.ic_home_item_left_termpc);
        return list;
    }

    /**
     * Gives each entry of a stored menu the icon of its title. A stored menu holds the drawable
     * ids of the build that saved it, and those ids move between builds.
     */
    public static List<HomeMenuBean> withCurrentIcons(List<HomeMenuBean> menus) {
        List<String> titles = getTitles();
        List<Integer> icons = getIcons();
        for (HomeMenuBean menu : menus) {
            // The title is the only link between a stored entry and the current lists. For
            // example, "旋转图片" gives index 11 and so ic_home_item_left_rotate. A title no longer in
            // getTitles gives -1, and that entry keeps the icon it was stored with. The list is
            // changed in place and the same list is returned.
            int index = titles.indexOf(menu.getTitle());
            if (index >= 0) menu.setIcon(icons.get(index));
        }
        return menus;
    }

    public static List<HomeMenuBean> getAllMenus() {
        List<String> titles = getTitles();
        List<String> descriptions = getDescriptions();
        List<Integer> icons = getIcons();
        List<HomeMenuBean> menus = new ArrayList<>();
        // Loops over the titles and reads the other two lists at the same index, so every feature
        // appears once, in title order, with its shown flag set.
        for (int i = 0; i < titles.size(); i++) {
            HomeMenuBean menu = new HomeMenuBean();
            menu.setTitle(titles.get(i));
            menu.setDes(descriptions.get(i));
            menu.setIcon(icons.get(i));
            menu.setShow(true);
            menus.add(menu);
        }
        return menus;
    }

    public static List<HomeMenuBean> getSingleImageMenus() {
        List<String> titles = getTitles();
        List<String> descriptions = getDescriptions();
        List<Integer> icons = getIcons();
        List<HomeMenuBean> menus = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            // Keeps only the five titles named here, in title order. A title renamed in getTitles
            // but not here quietly drops out of this menu.
            if ("单张压缩".equals(titles.get(i)) || "单张裁剪".equals(titles.get(i))
                    || "证件照裁剪".equals(titles.get(i)) || "图片转PDF".equals(titles.get(i))
            || "旋转图片".equals(titles.get(i))) {
                HomeMenuBean menu = new HomeMenuBean();
                menu.setTitle(titles.get(i));
                menu.setDes(descriptions.get(i));
                menu.setIcon(icons.get(i));
                menu.setShow(true);
                menus.add(menu);
            }
        }
        return menus;
    }

    public static List<HomeMenuBean> getPdfMenus() {
        List<String> titles = getTitles();
        List<String> descriptions = getDescriptions();
        List<Integer> icons = getIcons();
        List<HomeMenuBean> menus = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            // Yields a one-item list, or an empty list if this title is missing from getTitles.
            if ("PDF转图片".equals(titles.get(i))) {
                HomeMenuBean menu = new HomeMenuBean();
                menu.setTitle(titles.get(i));
                menu.setDes(descriptions.get(i));
                menu.setIcon(icons.get(i));
                menu.setShow(true);
                menus.add(menu);
            }
        }
        return menus;
    }

    /**
     * Titles are compared as exact strings by the filters above and by withCurrentIcons, and
     * stored menus are matched to them. Appending a title makes every stored menu shorter than the
     * defaults, and the settings screen then falls back to the defaults.
     */
    public static List<String> getTitles() {
        List<String> list = new ArrayList<>();
        list.add("单张压缩");
        list.add("单张裁剪");
        list.add("批量压缩");
        list.add("证件照裁剪");
        list.add("文件夹压缩");
        list.add("格式转换");
        list.add("打包压缩");
        list.add("PDF转图片");
        list.add("图片打包");
        list.add("图片转PDF");
        list.add("批量裁剪");
        list.add("旋转图片");
        list.add("黑白图片");
        list.add("终端模式");
        return list;
    }
}
