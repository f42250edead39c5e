/*
 * Value object pairing a label and description with an integer type; equality and hash use all
 * three fields and treat two null strings as equal.
 */
package unnamed;

public final class IndexModel {
    public String label;
    public String desc;
    public int type;

    @Override
    public final String toString() {
        return new StringBuilder("IndexModel{mLabel='").append(this.label).append("', mDesc='").append(this.desc).append("', mType=").append(this.type).append('}').toString();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof IndexModel)) {
            return false;
        }
        IndexModel indexModel = (IndexModel) object;
        if (this.type != indexModel.type) {
            return false;
        }
        if (this.desc != null ? !this.desc.equals(indexModel.desc) : indexModel.desc != null) {
            return false;
        }
        return !(this.label != null ? !this.label.equals(indexModel.label) : indexModel.label != null);
    }

    @Override
    public final int hashCode() {
        // Null strings hash as 0, in line with how equals treats nulls.
        return ((this.label != null ? this.label.hashCode() : 0) * 31 + (this.desc != null ? this.desc.hashCode() : 0)) * 31 + this.type;
    }

    public IndexModel() {
    }

    /**
     * The two-argument form sets type to 1, while the no-argument form leaves type 0 and both
     * strings null.
     */
    public IndexModel(String label, String desc) {
        this.label = label;
        this.desc = desc;
        this.type = 1;
    }
}
