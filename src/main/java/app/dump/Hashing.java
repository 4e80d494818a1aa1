package app.dump;

/** 数据类 hashCode 的一步：把字段的 hash 加进累计值再乘以系数，null 记为 0 */
public abstract class Hashing {
    public static int combine(Object value, int acc, int multiplier) {
        return (acc + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
