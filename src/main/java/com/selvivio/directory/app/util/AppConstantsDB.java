/*
 * Holds the database's table and column names, its file name and directory, and its version
 * numbers as shared constants, so query code can use these names instead of repeating string
 * literals. DB_PATH ends with a slash, so DB_PATH + DB_NAME gives
 * /data/data/com.selvivio.directory/databases/selvivio3.db. Several tables share column names such
 * as _id, link, term_id and view_count, so the same string appears under different constants, and
 * changing one constant leaves the others as they are.
 */
package com.selvivio.directory.app.util;

public class AppConstantsDB {

    // Database Version
    public static final int DATABASE_VERSION = 2;
    /**
     * Derived from DATABASE_VERSION, so it is always one higher: 2 + 1 = 3 with the current value,
     * and raising DATABASE_VERSION raises it too.
     */
    public static final int NEW_DATABASE_VERSION = DATABASE_VERSION + 1;
    // Database Name
    public static final String DB_NAME = "selvivio3.db";
    // Database directory path
    public static final String DB_PATH = "/data/data/com.selvivio.directory/databases/";

    // Tables
    public static final String TABLE_DISEASES = "diseases";
    public static final String TABLE_TERMS = "terms";
    public static final String TABLE_SYMPTOMS = "symptoms";
    public static final String TABLE_SURGERY = "surgeries";
    public static final String TABLE_ALLERGIES = "allergies";
    /**
     * Two different drug tables are named here: diseases_drug through TABLE_Disease_DRUG and drugs
     * through TABLE_COM_DRUG.
     */
    public static final String TABLE_Disease_DRUG = "diseases_drug";
    public static final String TABLE_COM_DRUG = "drugs";
    public static final String TABLE_DRUG_TERM = "drug_term";

    // Disease table Columns
    public static final String COLUMN_DISEASE_ID = "_id";
    /**
     * Besides the _id key, a diseases row has its own disease_id, a link and a term_id; symptoms,
     * surgeries and allergies repeat this layout, each with its own id column name.
     */
    public static final String COLUMN_D_ID = "disease_id";
    public static final String COLUMN_D_LINK = "link";
    public static final String COLUMN_D_TERM_ID = "term_id";

    public static final String COLUMN_D_ENGLISH_NAME = "english_name";
    public static final String COLUMN_D_ARABIC_NAME = "arabic_name";

    /**
     * These are flag values, not column names. There are three groups, prefixed s_, d_ and t_,
     * each with english, arabic and most_viewed forms, and all nine strings differ.
     */
    public static final String FLAG_S_ENGLISH_NAME = "s_english";
    public static final String FLAG_S_ARABIC_NAME = "s_arabic";
    public static final String FLAG_S_MOST_VIEWED_NAME = "s_most_viewed";

    public static final String FLAG_D_ENGLISH_NAME = "d_english";
    public static final String FLAG_D_ARABIC_NAME = "d_arabic";
    public static final String FLAG_D_MOST_VIEWED_NAME = "d_most_viewed";

    public static final String FLAG_T_ENGLISH_NAME = "t_english";
    public static final String FLAG_T_ARABIC_NAME = "t_arabic";
    public static final String FLAG_T_MOST_VIEWED_NAME = "t_most_viewed";

    public static final String COLUMN_D_VIEW_COUNT = "view_count";

    // Symptoms table Columns
    public static final String COLUMN_SYMPTOM_ID = "_id";
    public static final String COLUMN_S_ID = "symptom_id";
    public static final String COLUMN_S_LINK = "link";
    public static final String COLUMN_S_TERM_ID = "term_id";

    public static final String COLUMN_S_ENGLISH_NAME = "english_name";
    public static final String COLUMN_S_ARABIC_NAME = "arabic_name";
    public static final String COLUMN_S_VIEW_COUNT = "view_count";

    // Terms table Columns
    public static final String COLUMN_TERM_ID = "_id";
    public static final String COLUMN_T_ID = "term_id";
    public static final String COLUMN_T_LINK = "link";

    /**
     * The terms table calls its text columns english_term and arabic_term, unlike the english_name
     * and arabic_name used by diseases, symptoms, surgeries and allergies; the diseases_drug
     * constants below reuse the terms spelling.
     */
    public static final String COLUMN_T_ENGLISH_NAME = "english_term";
    public static final String COLUMN_T_ARABIC_NAME = "arabic_term";
    public static final String COLUMN_T_VIEW_COUNT = "view_count";
    /**
     * Not final, so any code can reassign this shared value at run time, and every later reader
     * sees the new number.
     */
    public static int MOST_VIEWED_COUNT = 100;

    // Surgery table Columns
    public static final String COLUMN_SURGERY_ID = "_id";
    public static final String COLUMN_SUR_ID = "surgery_id";
    public static final String COLUMN_SURGERY_LINK = "link";
    public static final String COLUMN_SURGERY_TERM_ID = "term_id";

    public static final String COLUMN_SURGERY_ENGLISH_NAME = "english_name";
    public static final String COLUMN_SURGERY_ARABIC_NAME = "arabic_name";
    public static final String COLUMN_SURGERY_VIEW_COUNT = "view_count";

    // Allergy table Columns
    public static final String COLUMN_ALLERGY_ID = "_id";
    public static final String COLUMN_ALLER_ID = "allergy_id";
    public static final String COLUMN_ALLERGY_LINK = "link";
    public static final String COLUMN_ALLERGY_TERM_ID = "term_id";

    public static final String COLUMN_ALLERGY_ENGLISH_NAME = "english_name";
    public static final String COLUMN_ALLERGY_ARABIC_NAME = "arabic_name";
    public static final String COLUMN_ALLERGY_VIEW_COUNT = "view_count";

    // Disease_DRUG table Columns
    public static final String COLUMN_Disease_DRUG_TERM_ID = "term_id";
    public static final String COLUMN_Disease_DRUG_ENGLISH_NAME = "english_term";
    public static final String COLUMN_Disease_DRUG_ARABIC_NAME = "arabic_term";

    // Commercial Drugs table Columns
    public static final String COLUMN_COM_DRUG_ID = "_id";
    /**
     * The drugs table uses its own naming: p_id, type, and name_en and name_ar instead of
     * english_name and arabic_name.
     */
    public static final String COLUMN_COM_DRUG_PID = "p_id";
    public static final String COLUMN_COM_DRUG_TYPE = "type";
    public static final String COLUMN_COM_DRUG_LINK = "link";

    public static final String COLUMN_COM_DRUG_ENGLISH_NAME = "name_en";
    public static final String COLUMN_COM_DRUG_ARABIC_NAME = "name_ar";
    public static final String COLUMN_COM_DRUG_VIEW_COUNT = "view_count";

    // Drug_Term table Columns
    public static final String COLUMN_DRUG_TERM_ID = "drug_term_id";
    /**
     * drug_term has no _id constant; its key column is drug_term_id, next to a drug_id and a
     * term_id column.
     */
    public static final String COLUMN_DRUG_TERM_DRUG_ID = "drug_id";
    public static final String COLUMN_DRUG_TERM_TERM_ID = "term_id";

}
