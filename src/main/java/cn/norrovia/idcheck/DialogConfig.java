/*
 * Holds the settings read by the identity and rules dialogs. A caller fills a ConfigBuilder
 * through its chained methods, and build copies every builder field into a new DialogConfig
 * through the protected setters, so outside this package the public getters are the only way to
 * read it. The defaults live in the builder: ID collection, tips and recharge shown; 3 attempts;
 * ageLevel -1; levels [1, 6, 7]; amounts [20]; an empty dates list. IdentityDialog reads ageLevel,
 * hideIdReason and maxAttempts. RulesDialog reads hideIdReason and showRecharge.
 */
package cn.norrovia.idcheck;

import android.view.View;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DialogConfig {

    /**
     * Stored as given by the builder's view method; null unless one was set.
     */
    private View view;
    private boolean showIdCollection;
    private int rechargeLimit;
    private boolean showRecharge;// 是否显示充值提示
    private boolean showTips;
    /**
     * IdentityDialog copies this into its attempts field and compares it with 1 when its close
     * button is pressed.
     */
    private int maxAttempts;
    private boolean compact;
    /**
     * IdentityDialog shows an age badge only for 8, 12 or 16; the default of -1 shows none.
     */
    private int ageLevel;
    private RuleData rule;
    private boolean showQuestion;
    private List<Calendar> dates;
    private List<Integer> levels;
    private List<Integer> amounts;
    /**
     * When true, both dialogs set the ID-collection reason view to GONE.
     */
    private boolean hideIdReason;// 是否隐藏实名制原因

    /**
     * The setters are protected, so code outside the package and its subclasses sets values
     * through ConfigBuilder.
     */
    protected void setAmounts(List<Integer> amounts) {
        this.amounts = amounts;
    }

    protected void setLevels(List<Integer> levels) {
        this.levels = levels;
    }

    protected void setView(View view) {
        this.view = view;
    }

    protected void setShowIdCollection(boolean showIdCollection) {
        this.showIdCollection = showIdCollection;
    }

    protected void setAgeLevel(int ageLevel) {
        this.ageLevel = ageLevel;
    }

    protected void setHideIdReason(boolean hideIdReason) {
        this.hideIdReason = hideIdReason;
    }

    protected void setDates(List<Calendar> dates) {
        this.dates = dates;
    }

    protected void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    protected void setRule(RuleData rule) {
        this.rule = rule;
    }

    protected void setCompact(boolean compact) {
        this.compact = compact;
    }

    protected void setShowRecharge(boolean showRecharge) {
        this.showRecharge = showRecharge;
    }

    protected void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    protected void setRechargeLimit(int rechargeLimit) {
        this.rechargeLimit = rechargeLimit;
    }

    protected void setShowQuestion(boolean showQuestion) {
        this.showQuestion = showQuestion;
    }


    /**
     * Plain holder for a title, content text and a minimal-json JsonObject. Nothing here fills it
     * except its own setters.
     */
    public static class RuleData {
        private String title;
        private String content;
        private JsonObject json;

        public JsonObject getJson() {
            return json;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public void setJson(JsonObject json) {
            this.json = json;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Plain holder for two strings, each null until set.
     */
    public static class TextPair {
        private String first;
        private String second;

        public String getFirst() {
            return first;
        }

        public String getSecond() {
            return second;
        }

        public void setFirst(String first) {
            this.first = first;
        }

        public void setSecond(String second) {
            this.second = second;
        }
    }

    public View getView() {
        return view;
    }

    public int getAgeLevel() {
        return ageLevel;
    }

    public List<Calendar> getDates() {
        return dates;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public RuleData getRule() {
        return rule;
    }

    public int getRechargeLimit() {
        return rechargeLimit;
    }

    public List<Integer> getAmounts() {
        return amounts;
    }

    public List<Integer> getLevels() {
        return levels;
    }

    public boolean isShowIdCollection() {
        return showIdCollection;
    }

    public boolean isHideIdReason() {
        return hideIdReason;
    }

    public boolean isCompact() {
        return compact;
    }

    public boolean isShowRecharge() {
        return showRecharge;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public boolean isShowQuestion() {
        return showQuestion;
    }

    /**
     * Collects settings with chained calls that each return the same builder; only build produces
     * a DialogConfig.
     */
    public static class ConfigBuilder {

        private View view;
        private boolean showIdCollection = true;
        private int rechargeLimit;
        private boolean showTips = true;
        private int maxAttempts = 3;
        private boolean compact;
        private int ageLevel = -1;
        private RuleData rule;
        private List<Calendar> dates;
        private boolean showRecharge = true;// 是否显示充值提示
        private List<Integer> levels;
        private List<Integer> amounts;
        private boolean showQuestion = false;
        private boolean hideIdReason = false;

        /**
         * Creates fresh default lists per builder, so two builders never share their defaults.
         */
        public ConfigBuilder() {
            levels = new ArrayList<>();
            levels.add(1);
            levels.add(6);
            levels.add(7);
            dates = new ArrayList<>();
            amounts = new ArrayList<>();
            amounts.add(20);
        }

        public ConfigBuilder view(View view) {
            this.view = view;
            return this;
        }

        /**
         * Performs no validation. Each call returns a new DialogConfig, but the list fields are
         * assigned by reference, so the config, the builder and the caller share the same list
         * objects.
         */
        public DialogConfig build() {
            DialogConfig dialogConfig = new DialogConfig();
            dialogConfig.setMaxAttempts(maxAttempts);
            dialogConfig.setShowTips(showTips);
            dialogConfig.setShowIdCollection(showIdCollection);
            dialogConfig.setDates(dates);
            dialogConfig.setLevels(levels);
            dialogConfig.setAmounts(amounts);
            dialogConfig.setCompact(compact);
            dialogConfig.setRechargeLimit(rechargeLimit);
            dialogConfig.setAgeLevel(ageLevel);
            dialogConfig.setShowQuestion(showQuestion);
            dialogConfig.setShowRecharge(showRecharge);
            dialogConfig.setHideIdReason(hideIdReason);
            dialogConfig.setView(view);
            dialogConfig.setRule(rule);
            return dialogConfig;
        }

        public ConfigBuilder showIdCollection(boolean showIdCollection) {
            this.showIdCollection = showIdCollection;
            return this;
        }

        public ConfigBuilder ageLevel(int level) {
            this.ageLevel = level;
            return this;
        }

        public ConfigBuilder hideIdReason(boolean hide) {
            this.hideIdReason = hide;
            return this;
        }

        /**
         * Accepts null or empty as given, unlike amounts.
         */
        public ConfigBuilder dates(List<Calendar> dates) {
            this.dates = dates;
            return this;
        }

        /**
         * No range check. With 1 or less, IdentityDialog's close button reports false instead of
         * calling exitApp.
         */
        public ConfigBuilder maxAttempts(int maxAttempts) {
            this.maxAttempts = maxAttempts;
            return this;
        }

        public ConfigBuilder rule(RuleData rule) {
            this.rule = rule;
            return this;
        }

        public ConfigBuilder compact(boolean compact) {
            this.compact = compact;
            return this;
        }


        public ConfigBuilder showRecharge(boolean showRecharge) {
            this.showRecharge = showRecharge;
            return this;
        }

        public ConfigBuilder showTips(boolean showTips) {
            this.showTips = showTips;
            return this;
        }

        public ConfigBuilder rechargeLimit(int rechargeLimit) {
            this.rechargeLimit = rechargeLimit;
            return this;
        }

        public ConfigBuilder showQuestion(boolean showQuestion) {
            this.showQuestion = showQuestion;
            return this;
        }

        /**
         * A null or empty list is ignored and the previous value is kept. For example, amounts(new
         * ArrayList<>()) leaves the default [20].
         */
        public ConfigBuilder amounts(List<Integer> amounts) {
            if (amounts != null && amounts.size() > 0) {
                this.amounts = amounts;
            }
            return this;
        }

        /**
         * Stores any value, including null or an empty list, replacing the default [1, 6, 7].
         */
        public ConfigBuilder levels(List<Integer> levels) {
            this.levels = levels;
            return this;
        }

    }


}
