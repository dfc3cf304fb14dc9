/*
 * Serializable user profile with demographic fields, a joined key string, and Gender and Ethnicity
 * enums that convert to full words and back from integer ordinals.
 */
package com.brirotro.sdk.model;

import java.io.Serializable;

public class Profile implements Serializable {
    public String id;
    public String name;
    public Integer age;
    public Gender gender;
    public Ethnicity ethnicity;
    public Integer height;
    public Integer weight;
    public String position;

    /**
     * Age, height and weight are taken as int and boxed; position is not set here and stays null
     * until assigned.
     */
    public Profile(String id, String name, int age, Gender gender, int height, int weight, Ethnicity ethnicity) {
        this.id = id;
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.ethnicity = ethnicity;
    }

    public String getKey() {
        // Joins id, name, age, gender and ethnicity with underscores, so a profile u1, n1, 30, M,
        // W gives "u1_n1_30_M_W"; height, weight and position do not affect it, and a null gender
        // or ethnicity throws.
        return id + "_" + name + "_" + age + "_" + gender.toString()+"_"+ethnicity.toString();
    }

    @Override
    public String toString() {
        // Labelled "Person" rather than the class name.
        return "Person{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", age=" + age +
                ", gender=" + gender +
                ", ethnicity=" + ethnicity +
                ", height=" + height +
                ", weight=" + weight +
                ", position='" + position + '\'' +
                '}';
    }

    public enum Gender {
        F,//Female
        M;//Male

        public String toFullString() {
            switch (this) {
                case F:
                    return "Female";
                case M:
                    return "Male";
            }
            return null;
        }

        /**
         * Looks up by ordinal, so 0 gives F and 1 gives M; any other value, including negatives,
         * falls back to F.
         */
        public static Gender valueOf(int value) {
            for (Gender type : Gender.values()) {
                if (type.ordinal() == value) {
                    return type;
                }
            }
            return F;
        }
    }

    public enum  Ethnicity {
        A,//Asian
        B,//Black
        H,//	Hispanic
        N,//	Native American
        P,//	Pacific Islander
        W;//	White
        public String toFullString() {
            switch (this) {
                case A:
                    return "Asian";
                case B:
                    return "Black";
                case H:
                    return "Hispanic";
                case N:
                    return "Native American";
                case P:
                    return "Pacific Islander";
                case W:
                    return "White";

            }
            return null;
        }

        /**
         * Ordinals 0 to 5 map to A through W in declaration order; reordering the constants
         * changes this mapping, and any other value gives A.
         */
        public static Ethnicity valueOf(int value) {
            for (Ethnicity type : Ethnicity.values()) {
                if (type.ordinal() == value) {
                    return type;
                }
            }
            return A;
        }
    }
}
