/*
 * Holds one named option of a Product as a list of ProductOptionChoice objects, each pointed back
 * at this option when added through addChoice or setChoicesList. As a Hibernate Lifecycle it keeps
 * the session handed to onLoad, and delete() uses that session after detaching the option from its
 * parent's option list. clone produces an unsaved deep copy whose choices are clones too.
 */
package jalnotia.products.domain;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.classic.Lifecycle;

/**
 * @hibernate.class table="PRODUCT_OPTION" lazy="false"
 * @hibernate.cache usage="read-write"
 * @hibernate.subclass discriminator-value="default"
 *
 * A ProductOption is a named option of a Product. It contains a list of possible choices for the option. The list
 * could be empty - that would mean that the option is signaled with a free-fill input box in the input form.
 *
 */
public class ProductOption  implements Cloneable, Lifecycle {
    private Long id;
    private Product parent;
    private String name;
    private List choices;

    /**
     * Set only in onLoad; an option never loaded through Hibernate has null here, so delete()
     * fails with a wrapped exception. super.clone copies this field into clones.
     */
    private Session session;

    public Object clone() throws CloneNotSupportedException{
        // The id and parent are cleared so the copy is treated as a new row. Each choice is cloned
        // and re-parented through addChoice, so the copy shares no choice objects with the
        // original.
        ProductOption copy = (ProductOption) super.clone();
        copy.id = null;
        copy.parent = null;
        copy.choices = new LinkedList();
        Iterator iter = choices.iterator();
        while(iter.hasNext()){
            ProductOptionChoice choice = (ProductOptionChoice)iter.next();
            copy.addChoice((ProductOptionChoice)choice.clone());
        }
        return copy;
    }
    public ProductOption() {
        // Starts with an empty name and a fresh mutable list, so addChoice can be called right
        // away.
        this(null, "", new LinkedList(), null);
    }

    public ProductOption(Product pParent) {
        this(null, "", new LinkedList(), pParent);
    }

    public ProductOption(Long pId, String pName, List pChoices, Product pParent) {
        id = pId;
        name = pName;
        choices = pChoices;
        parent = pParent;
    }

    public ProductOption(String name) {
        this();
        this.name = name;
    }


    /**
     * @hibernate.many-to-one column="P_ID" not-null="false"
     */
    protected void setParent(Product parent) {
        this.parent = parent;
    }
    public Product getParent() {
        return parent;
    }


    /**
     * @hibernate.id column="OPTION_ID" generator-class="native"
     */
    public void setId(Long id) {
        this.id = id;
    }
    public Long getId() {
        return id;
    }

     /**
      * name may not be null!
      * @hibernate.property not-null="true"
      */
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    /**
     * @hibernate.list table="PRODUCT_OPTION_CHOICE" role="options"
     * cascade="all, delete-orphan" index="CHOICE_POSITION" lazy="false"
     * @hibernate.collection-key column="OPTION_ID"
     * @hibernate.collection-index column="CHOICE_POSITION"
     * @hibernate.collection-one-to-many class="jalnotia.products.domain.ProductOptionChoice"
     */
    public void setChoicesList(List choices) {
        // Each choice's parent is set to this option before the list is stored. setChoices below
        // stores the list without touching parents.
        Iterator iter = choices.iterator();
        while(iter.hasNext()) {
            ProductOptionChoice choice = (ProductOptionChoice)iter.next();
            choice.setParent(this);
        }
        this.choices = choices;
    }

    protected void setChoices(List choices) {
        this.choices = choices;
    }
    public ProductOptionChoice getChoice(String choiceValue) {
        // Linear scan that returns the first choice whose value equals choiceValue, or null if
        // none does. A choice with a null value throws a NullPointerException here.
        Iterator i = getChoices().iterator();
        while(i.hasNext()) {
            ProductOptionChoice choice = (ProductOptionChoice)i.next();
            if(choice.getValue().equals(choiceValue))
                return choice;
        }
        return null;
    }

    public List getChoices() {
        return choices;
    }

    public void addChoice(ProductOptionChoice choice) {
        choice.setParent(this);
        choices.add(choice);
    }

    public String toString() {
        return "ProductOption: " + getName() + ", " + choices.toString();
    }

    public boolean onDelete(Session s){
        // Returning false tells Hibernate not to veto the operation. The same holds for onSave and
        // onUpdate.
        return false;
    }

    public void onLoad(Session s, Serializable id){
        session = s;
    }

    public boolean onSave(Session s){
        return false;
    }

    public boolean onUpdate(Session s){
        return false;
    }

    public void delete(){
       // A null parent throws before the database delete is tried. Otherwise the option is
       // unlinked from the parent's options first and then deleted through the session kept from
       // onLoad.
       getParent().getOptions().remove(this);
       setParent(null);
       try{
        session.delete(this);
       }catch(Exception e){
           IllegalStateException ies = new IllegalStateException("something " +
            "happened when removing the list element from the database, " +
            "see cause.");
           ies.initCause(e);
           throw ies;
       }
    }
}
