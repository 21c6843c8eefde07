package jalnotia.orders;

import java.util.Date;

/**
 * One entry of an order's status history: the status set (null for a plain comment), who set it,
 * a comment and the time.
 */
public class OrderHistoryItem {

    private Long id;
    private OrderStatus status;
    private String creator;
    private String comment;
    private Date time;

    public OrderHistoryItem() {
    }

    public Long getId() {
        return id;
    }

    protected void setId(Long id) {
        this.id = id;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
