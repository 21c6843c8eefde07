/*
 * Describes a product type by id, code, name, view configuration string and per-property display
 * labels, and serializes these to a JavaScript object literal. Labels are keyed by the property's
 * name in a map created on the first setFieldLabel call. getFieldLabel reads them back, and toJSON
 * lists every relabelable property with its label or an empty string.
 */
package jalnotia.products.domain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jalnotia.util.Utils;

public class ProductType
{

    private Long id;
    private String code;
    private String name;
    private String viewConfiguration;
    private Map<String,String> fieldLabels;
    
    /**
     * Rejects a null property with NullPointerException; returns null both when no label map
     * exists yet and when the property has no label.
     */
    public String getFieldLabel( ProductProperty property )
    {
        if( property == null )
        {
            throw new NullPointerException( "Field name cannot be null" );
        }
        if( fieldLabels == null )
        {
            return null;
        }
        return fieldLabels.get(property.getPropertyName());
    }


    public void setFieldLabel( ProductProperty property, String label )
    {
        if( property == null )
        {
            throw new NullPointerException( "Field name cannot be null" );
        }
        if( label == null )
        {
            throw new NullPointerException( "Cannot set null as field label" );
        }
        // The map is created lazily, so a type that never had a label set keeps a null map, and
        // getFieldLabels returns null for it.
        if( fieldLabels == null )
        {
            fieldLabels =new HashMap<String,String>();
        }
        // Keyed by property name, so setting a label again for the same name replaces the earlier
        // one.
        fieldLabels.put( property.getPropertyName(), label );
    }


    public Long getId()
    {
        return id;
    }


    protected void setId( Long id )
    {
        this.id = id;
    }


    public String getCode()
    {
        return code;
    }


    public void setCode( String code )
    {
        this.code = code;
    }


    public String getName()
    {
        return name;
    }


    public void setName( String name )
    {
        this.name = name;
    }


    public String getViewConfiguration()
    {
        return viewConfiguration;
    }


    public void setViewConfiguration( String viewConfiguration )
    {
        this.viewConfiguration = viewConfiguration;
    }


    public Map<String,String> getFieldLabels()
    {
        return fieldLabels;
    }


    protected void setFieldLabels( Map<String,String> fieldLabels )
    {
        this.fieldLabels = fieldLabels;
    }
    /**
     * Keys are written without quotes, in JavaScript object-literal style, and only non-null
     * fields appear. Each relabelable property name appears once, with an empty string when
     * unlabeled, in HashSet order, which is unspecified. With id 5, name A and label L for key k,
     * the output is { id: 5, name: "A", fieldLabels : {  k: "L"}}.
     */
    public String toJSON() {
        Set<String> fields=new HashSet<String>();
        for(ProductProperty p : Product.RELABELABLE_PROPERTIES) {
            fields.add(p.getPropertyName());
        }
        StringBuffer sb=new StringBuffer();
        sb.append("{ ");
        if(id!=null) {
            sb.append("id: "+id+", ");
    	}
        if(viewConfiguration!=null) {
            sb.append("viewConfiguration: \""+Utils.escapeJavaScriptString(viewConfiguration)+"\", ");
    	}
        if(code!=null) {
            sb.append("code: \""+Utils.escapeJavaScriptString(code)+"\", ");
    	}
    	if(name!=null) {
            sb.append("name: \""+Utils.escapeJavaScriptString(name)+"\", ");
    	}
        sb.append("fieldLabels : { ");
        for(String key : fields) {
        	String value="";
        	if(fieldLabels!=null && fieldLabels.containsKey(key)) {
        		value=fieldLabels.get(key);
        	}
        
            sb.append(" "+Utils.escapeJavaScriptString(key)+": "
                    +"\""+Utils.escapeJavaScriptString(value)+"\",");
        }
        // Drops the comma after the last label entry. With no relabelable properties it drops the
        // space after the opening brace instead, giving an empty {}.
        sb.deleteCharAt(sb.length()-1);
        sb.append("}");
        sb.append("}");
        return sb.toString();
    }
}
