shipped
