/*
 * Gson fills a list of brands from the reply; each Brand holds its id, its name and its nested
 * models under JSON keys that match the field names. Brands sort by the pinyin of their names, so
 * a sorted list groups them by initial, which IndexAdapter relies on.
 */
package com.sysania.bearcarwash.model;

import com.sysania.bearcarwash.view.HanziToPinyin;

import java.util.List;

/**
 * Car brands, each with its models (a model is a Brand without models).
 */
public class BrandModel extends BaseModel {
    private List<Brand> data;

    public List<Brand> getData() {
        return data;
    }

    public static class Brand implements Comparable<Brand> {
        /**
         * The capitalized names match the reply's keys, since Gson maps fields by name.
         */
        private String Id;
        private String Name;
        private List<Brand> Models;
        /**
         * Set by callers through setHeader and read by IndexAdapter to draw the letter headers.
         */
        private String header;

        public String getId() {
            return Id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public List<Brand> getModels() {
            return Models;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        /**
         * Pinyin of the name, so that brands with the same initial sort together.
         */
        private String getPinyin() {
            StringBuilder sb = new StringBuilder();
            // Lower-casing each token makes the order ignore case.
            for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(Name)) {
                sb.append(token.target.toLowerCase());
            }
            return sb.toString();
        }

        @Override
        public int compareTo(Brand another) {
            // The pinyin is built again on every comparison, so a sort converts each name many
            // times.
            return getPinyin().compareTo(another.getPinyin());
        }
    }
}
