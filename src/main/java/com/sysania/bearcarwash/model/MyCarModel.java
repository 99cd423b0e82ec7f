/*
 * Gson reads the list of cars; each car carries ids for its brand and model plus display text for
 * the brand, the colour and the plate.
 */
package com.sysania.bearcarwash.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's cars.
 */
public class MyCarModel extends BaseModel {
    private List<MyCar> data;

    public List<MyCar> getData() {
        return data;
    }

    /**
     * Serializable so that a car can travel in an Intent extra or a Bundle; every field is a
     * String, which is serializable too.
     */
    public static class MyCar implements Serializable {
        private String ID;
        private String Plate;
        private String BrandShow;
        private String Color;
        private String BrandID;
        private String ModelID;

        public String getID() {
            return ID;
        }

        public String getPlate() {
            return Plate;
        }

        public String getBrandShow() {
            return BrandShow;
        }

        public String getColor() {
            return Color;
        }

        public String getBrandID() {
            return BrandID;
        }

        public String getModelID() {
            return ModelID;
        }
    }
}
