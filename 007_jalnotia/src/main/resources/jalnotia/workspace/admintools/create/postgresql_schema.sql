-- Organization database for PostgreSQL, read by CreateOrganization and the ant tasks
-- (DatabaseHandle) and by the installer (DatabaseExecutable). It holds the tables of the plain
-- SQL of the program, then every table of the Hibernate mappings that HibernateUtil names.
-- Names are unquoted, so PostgreSQL folds them to lower case. The ids are bigserial columns:
-- the serial of table T makes the sequence t_id_seq, which the plain SQL reads with currval
-- (getSequenceQuery) and Hibernate too (CustomPostgreSQLDialect makes native ids identity).
-- No foreign keys are declared: the program deletes rows in orders that need none.
-- The mapped tables are written as hbm2ddl makes them from the mappings (SchemaValidator checks
-- them), with the extra columns that the plain SQL uses (Options.Info, Settings.Info).

-- The schema version. An organization database counts as initialized when this table exists.
CREATE TABLE DatabaseVersion (
  version bigint PRIMARY KEY
);

-- One row per program build that has used the database.
CREATE TABLE Version (
  id bigserial PRIMARY KEY,
  build bigint NOT NULL,
  version varchar(20) NOT NULL,
  time timestamp NOT NULL DEFAULT now(),
  product varchar(50) NOT NULL
);

-- The ids of this table are the order numbers (OrderSession reserves them).
CREATE TABLE OrderNumberSequence (
  id bigserial PRIMARY KEY
);

-- The IP rules of the admin login (IPRule) and of the shop (ClientIPRule), tried in RuleID
-- order. Allow 0 refuses a matching address.
CREATE TABLE IPRule (
  RuleID bigserial PRIMARY KEY,
  IPAddress varchar(40) NOT NULL,
  SubnetMask varchar(40) NOT NULL,
  Allow varchar(1) NOT NULL DEFAULT '1'
);

CREATE TABLE ClientIPRule (
  RuleID bigserial PRIMARY KEY,
  IPAddress varchar(40) NOT NULL,
  SubnetMask varchar(40) NOT NULL,
  Allow varchar(1) NOT NULL DEFAULT '1'
);

-- The product groups and products of the old product handlers (jalnotia.sse.product).
CREATE TABLE Groups (
  ID bigserial PRIMARY KEY,
  Name varchar(255),
  Parent varchar(20),
  Childs varchar(20),
  Data text,
  Visible varchar(5),
  Picture varchar(255),
  Info text,
  Position int4
);

CREATE TABLE Products (
  ID bigserial PRIMARY KEY,
  GroupID varchar(20),
  Position int4,
  Visible varchar(5),
  ProductNumber varchar(255),
  Name varchar(255),
  Info text,
  ReferenceURL varchar(255),
  PictureURL varchar(255),
  Options text,
  PriceIn float8,
  PriceOut float8,
  VAT float8,
  PriceGroup varchar(255),
  InStock varchar(40),
  AlarmLimit int4,
  Amount int4,
  Unit varchar(255),
  Description text,
  PictureFileName varchar(255)
);

-- The tables of the Hibernate mappings.

CREATE TABLE AccountCookie (
  id bigserial,
  cookie varchar(255) not null,
  customerId int8,
  position int4,
  primary key (id)
);

CREATE TABLE Answer (
  id bigserial,
  typeId int4 not null,
  value text,
  position int4,
  questionId int8,
  questionVersionId int8,
  collectionId int8 not null,
  primary key (id)
);

CREATE TABLE AnswerCollection (
  id bigserial,
  primary key (id)
);

CREATE TABLE Basket (
  id bigserial,
  sessionId varchar(255),
  customerId varchar(255),
  orderId int8,
  itemCode varchar(255),
  productId int8,
  productName varchar(255),
  groupId int8,
  quantity int4,
  price float8,
  weight float8,
  totalweight float8,
  vat float8,
  total float8,
  theme int4,
  created timestamp,
  openField1 text,
  openField2 text,
  openField3 text,
  openField4 text,
  openField5 text,
  primary key (id)
);

CREATE TABLE BasketOption (
  basketId int8 not null,
  optionValue varchar(255),
  position int4 not null,
  primary key (basketId, position)
);

CREATE TABLE CostCalculator (
  id bigserial,
  typeId int8 not null,
  parentId int8,
  listIndex int4,
  primary key (id)
);

CREATE TABLE CostCalculatorRule (
  id bigserial,
  typeId int8 not null,
  matchCondition float8 not null,
  priceRule varchar(255),
  calculatorId int8,
  listIndex int4,
  primary key (id)
);

CREATE TABLE Coupon (
  id bigserial,
  typeId int8 not null,
  code varchar(255) not null unique,
  name varchar(255) not null,
  itemCode varchar(255),
  generated date,
  given bool not null,
  givenTo varchar(255),
  used date,
  usedCount int4 not null,
  validUntil date,
  sumAfterActivate float8,
  productCodes text,
  priceRangeMin float8,
  priceRangeMax float8,
  priceRule varchar(255),
  groupId int8,
  primary key (id)
);

CREATE TABLE CouponGroup (
  id bigserial,
  title varchar(255) not null unique,
  primary key (id)
);

CREATE TABLE Customer (
  id int8 not null,
  customerNumber varchar(255) not null unique,
  created timestamp,
  customerModified timestamp,
  adminModified timestamp,
  adminId int8,
  contactPersonId int8,
  login varchar(255),
  password varchar(255),
  lastVisit timestamp,
  timesVisited int4,
  totalSum float8,
  averageSum float8,
  averageProducts float8,
  primaryGroupId int8,
  primary key (id)
);

CREATE TABLE CustomerComment (
  id bigserial,
  customerComment text not null,
  created timestamp not null,
  creatorId int8 not null,
  customerId int8,
  primary key (id)
);

CREATE TABLE CustomerCustomerGroup (
  customerId int8 not null,
  groupId int8 not null,
  primary key (customerId, groupId)
);

CREATE TABLE CustomerGroup (
  id bigserial,
  name varchar(255) not null unique,
  priceGroup int4,
  themeId int8,
  primary key (id)
);

CREATE TABLE Elements (
  ID bigserial,
  TypeID int8 not null,
  pageId int8,
  Name varchar(255),
  Html text,
  Style text,
  Structure text,
  Text text,
  Pictures text,
  CustomerData text,
  CheckboxAnswers text,
  Position int4,
  primary key (ID)
);

CREATE TABLE ELogi (
  id bigserial,
  orderId int8 not null,
  processed bool not null,
  primary key (id)
);

CREATE TABLE EmailMessage (
  id bigserial,
  mailQueueId int8,
  email varchar(255),
  sent bool not null,
  subject text,
  text text,
  attachmentText text,
  attachmentName varchar(255),
  emailFrom varchar(255),
  emailReplyTo varchar(255),
  emailReturnPath varchar(255),
  primary key (id)
);

CREATE TABLE EmailMessageRecipient (
  messageId int8 not null,
  recipientId int8 not null,
  position int4 not null,
  primary key (messageId, position)
);

CREATE TABLE EmailSource (
  id bigserial,
  type varchar(20) not null,
  name varchar(255),
  errors int4,
  created timestamp,
  emailContainerId int8,
  restrictionContainerId int8,
  primary key (id)
);

CREATE TABLE GroupVisit (
  id bigserial,
  time timestamp not null,
  weekOfYear int4,
  dayOfMonth int4,
  dayOfWeek int4,
  hourOfDay int4,
  groupPath varchar(255),
  primary key (id)
);

CREATE TABLE Identification (
  id bigserial,
  code varchar(255) not null,
  name varchar(255),
  description text,
  active bool,
  primary key (id)
);

CREATE TABLE IdentificationHistory (
  id bigserial,
  time timestamp,
  typeId int4,
  identificationStatusId int4,
  details text,
  transactionId int8,
  position int4,
  primary key (id)
);

CREATE TABLE IdentificationParameters (
  identificationId int8 not null,
  value text,
  name varchar(255) not null,
  primary key (identificationId, name)
);

CREATE TABLE IdentificationTransaction (
  id bigserial,
  time timestamp,
  identificationMethod varchar(255),
  callerId varchar(255),
  returnUrl text,
  statusId int4,
  primary key (id)
);

CREATE TABLE MailingList (
  id bigserial,
  containerId int8,
  emailFrom varchar(255),
  emailReplyTo varchar(255),
  emailReturnPath varchar(255),
  emailErrorsTo varchar(255),
  subject text,
  message text,
  htmlMessage text,
  attachmentName varchar(255),
  additionalEmails text,
  additionalRestrictions text,
  currentTemplate int8,
  locked bool not null,
  startTime timestamp,
  successCounter int4,
  errorCounter int4,
  total int4,
  primary key (id)
);

CREATE TABLE MailingListProductBlock (
  mailingListId int8 not null,
  productBlockId int8 not null,
  position int4 not null,
  primary key (mailingListId, position)
);

CREATE TABLE MessageEvents (
  ID bigserial,
  KeyField varchar(255),
  MessageTemplate int8,
  primary key (ID)
);

CREATE TABLE MessageTemplate (
  ID bigserial,
  Name varchar(255),
  FromEmail varchar(255),
  ReplyTo varchar(255),
  ErrorsTo varchar(255),
  ReturnPath varchar(255),
  Subject text,
  Message text,
  MessageHtml text,
  ToCustomer bool,
  ToOther text,
  AttachHtml bool,
  AttachmentName varchar(255),
  primary key (ID)
);

CREATE TABLE MessageTemplateReceiver (
  MessageTemplate int8 not null,
  UserID varchar(255)
);

CREATE TABLE Options (
  ID bigserial,
  Name varchar(255) not null unique,
  Info text,
  Value text,
  primary key (ID)
);

CREATE TABLE OrderHistory (
  id bigserial,
  status int8,
  creator varchar(255),
  comment text,
  creationTime timestamp,
  orderId int8,
  primary key (id)
);

CREATE TABLE OrderStats (
  id bigserial,
  time timestamp not null,
  weekOfYear int4,
  dayOfMonth int4,
  dayOfWeek int4,
  hourOfDay int4,
  orderId int8,
  groupPath varchar(255),
  productName varchar(255),
  quantity int4 not null,
  sum float8 not null,
  modified timestamp,
  primary key (id)
);

CREATE TABLE OrderStatus (
  id bigserial,
  name varchar(255),
  eventId varchar(255),
  type int4,
  primary key (id)
);

CREATE TABLE Ordr (
  id int8 not null,
  orderNumber int8 unique,
  customerId varchar(255),
  paymentMethod varchar(255),
  paymentCode varchar(255),
  deliveryMethod varchar(255),
  deliveryCode varchar(255),
  referenceNumber varchar(255),
  ipAddress varchar(255),
  total float8,
  deliveryCost float8,
  deliveryVat float8,
  paymentCost float8,
  paymentVat float8,
  interestCost float8,
  interestRate float8,
  creationTime timestamp,
  followUp text,
  cancelled bool,
  handlingStatus int8,
  paymentStatus int8,
  paymentTransactionId int8,
  currPrimaryCode varchar(255),
  currSecondaryCode varchar(255),
  currPrimaryLabel varchar(255),
  currSecondaryLabel varchar(255),
  currPrimaryDecimals int4,
  currSecondaryDecimals int4,
  currPrimaryRoundingDecimals int4,
  currSecondaryRoundingDecimals int4,
  currPrimaryDecimalSeparator char(1),
  currSecondaryDecimalSeparator char(1),
  currRelation float8,
  currClientFormat int4,
  currAdminFormat int4,
  primary key (id)
);

CREATE TABLE Page (
  id bigserial,
  typeId int8 not null,
  themeId int8 not null,
  name varchar(255),
  content text,
  primary key (id)
);

CREATE TABLE Payment (
  id bigserial,
  ClassName varchar(255) not null,
  paymentId varchar(255),
  Name varchar(255),
  Description text,
  Cost float8,
  Active bool,
  Position int4,
  PaymentCode varchar(255),
  Internal bool,
  External bool,
  PrivateKey text,
  PublicKey text,
  vatCategoryId int8 not null,
  primary key (id)
);

CREATE TABLE PaymentParameters (
  paymentId int8 not null,
  Value text,
  Name varchar(255) not null,
  primary key (paymentId, Name)
);

CREATE TABLE PaymentTransaction (
  id bigserial,
  time timestamp,
  orderId varchar(255),
  callerId varchar(255),
  reference varchar(255),
  paymentMethod varchar(255),
  currencyCode varchar(255),
  language varchar(255),
  description text,
  returnUrl text,
  timedOut bool,
  statusId int4,
  payerFirstName varchar(255),
  payerLastName varchar(255),
  payerStreet varchar(255),
  payerZipCode varchar(255),
  payerCity varchar(255),
  payerState varchar(255),
  payerCountryCode varchar(255),
  payerPhone varchar(255),
  payerEmail varchar(255),
  primary key (id)
);

CREATE TABLE PaymentTransactionItem (
  id bigserial,
  code varchar(255),
  name varchar(255),
  price float8,
  quantity int4,
  weight float8,
  transactionId int8,
  position int4,
  primary key (id)
);

CREATE TABLE PaymentTransactionProperty (
  transactionId int8 not null,
  value text,
  name varchar(255) not null,
  primary key (transactionId, name)
);

CREATE TABLE PluginOption (
  id bigserial,
  name varchar(255) not null unique,
  value text,
  description text,
  primary key (id)
);

CREATE TABLE PricingContract (
  id bigserial,
  itemCode varchar(255),
  customerId varchar(255),
  customerGroupId varchar(255),
  pricingContractGroup varchar(255),
  priceRule varchar(255),
  primary key (id)
);

CREATE TABLE PrinettiTemplate (
  id bigserial,
  name varchar(255),
  primary key (id)
);

CREATE TABLE PrinettiTemplateSetting (
  id bigserial,
  name varchar(255) not null,
  value text,
  templateId int8 not null,
  primary key (id)
);

CREATE TABLE Product (
  id bigserial,
  itemCode varchar(255) not null unique,
  visible bool,
  name varchar(255) not null,
  price float8,
  purchasePrice float8,
  weight float8,
  height float8,
  width float8,
  depth float8,
  unitPrice float8,
  unitType varchar(255),
  packetSize int4,
  packetType varchar(255),
  defaultAmount int4,
  minAmount int4,
  maxAmount int4,
  amountFactor int4,
  created timestamp,
  lastModified timestamp,
  modifier varchar(255),
  supplierId varchar(255),
  supplierName varchar(255),
  supplierItemCode varchar(255),
  manufacturerId varchar(255),
  manufacturerName varchar(255),
  manufacturerItemCode varchar(255),
  title1 varchar(255),
  title2 varchar(255),
  title3 varchar(255),
  title4 varchar(255),
  slogan1 text,
  slogan2 text,
  slogan3 text,
  slogan4 text,
  textInfo1 text,
  textInfo2 text,
  textInfo3 text,
  textInfo4 text,
  picture1Upload varchar(255),
  picture1ReferenceURL varchar(255),
  picture1Alt varchar(255),
  picture2Upload varchar(255),
  picture2ReferenceURL varchar(255),
  picture2Alt varchar(255),
  picture3Upload varchar(255),
  picture3ReferenceURL varchar(255),
  picture3Alt varchar(255),
  picture4Upload varchar(255),
  picture4ReferenceURL varchar(255),
  picture4Alt varchar(255),
  picture5Upload varchar(255),
  picture5ReferenceURL varchar(255),
  picture5Alt varchar(255),
  file1Upload varchar(255),
  file1ReferenceURL varchar(255),
  file1LinkText varchar(255),
  file2Upload varchar(255),
  file2ReferenceURL varchar(255),
  file2LinkText varchar(255),
  file3Upload varchar(255),
  file3ReferenceURL varchar(255),
  file3LinkText varchar(255),
  file4Upload varchar(255),
  file4ReferenceURL varchar(255),
  file4LinkText varchar(255),
  file5Upload varchar(255),
  file5ReferenceURL varchar(255),
  file5LinkText varchar(255),
  openField1 text,
  openField2 text,
  openField3 text,
  openField4 text,
  openField5 text,
  openField6 text,
  openField7 text,
  openField8 text,
  openField9 text,
  openField10 text,
  openField11 text,
  openField12 text,
  openField13 text,
  openField14 text,
  openField15 text,
  openField16 text,
  openField17 text,
  openField18 text,
  openField19 text,
  openField20 text,
  vatCategoryId int8 not null,
  productTypeId int8,
  settingsId int8,
  inventoryName varchar(255),
  section varchar(255),
  shelf varchar(255),
  amount int4,
  alarmLimit int4,
  alarmText text,
  priceGroupRule1 varchar(255),
  priceGroupRule2 varchar(255),
  priceGroupRule3 varchar(255),
  priceGroupRule4 varchar(255),
  priceGroupRule5 varchar(255),
  priceGroupRule6 varchar(255),
  priceGroupRule7 varchar(255),
  priceGroupRule8 varchar(255),
  priceGroupRule9 varchar(255),
  priceGroupRule10 varchar(255),
  primary key (id)
);

CREATE TABLE ProductBlock (
  id bigserial,
  primary key (id)
);

CREATE TABLE ProductBlockProduct (
  productBlockId int8 not null,
  productId int8 not null,
  primary key (productBlockId, productId)
);

CREATE TABLE ProductGroup (
  id bigserial,
  name varchar(255),
  groupCode varchar(255),
  visible bool,
  infoText text,
  infoTextVisible bool,
  picture1Upload varchar(255),
  picture1URL varchar(255),
  picture1Alt varchar(255),
  productAmount int4,
  parent int8,
  position int4,
  primary key (id)
);

CREATE TABLE ProductGroupAssociation (
  id bigserial,
  pid int8,
  gid int8,
  position int4,
  primary key (id)
);

CREATE TABLE ProductListTemplates (
  ElementID int8 not null,
  StartHTML text,
  ProductHTML text,
  EndHTML text,
  GroupingHTML text,
  ErrorHTML text,
  GroupSize int4,
  ProductPageLinkText varchar(255),
  NameMaxLength int4,
  DescriptionMaxLength int4,
  NameLink bool,
  UsePaging bool,
  ProductsPerPage int4,
  NextPageLinkText varchar(255),
  PrevPageLinkText varchar(255),
  AddButtonURL varchar(255),
  AddWishlistButtonURL varchar(255),
  QuantityFieldSize int4,
  ProductPromotionGroupID int8,
  SaveButton varchar(255),
  RestoreButton varchar(255),
  UpdateButton varchar(255),
  DeleteItemButton varchar(255),
  DeleteAllButton varchar(255),
  AddAllButton varchar(255),
  OrderButton varchar(255),
  AddItemButton varchar(255),
  UpdateItemButton varchar(255),
  AddToWishlistButton varchar(255),
  AddAllWishlistButton varchar(255),
  OrderStatusSelector int8,
  PictureLink bool,
  IdLink bool,
  SearchQuery text,
  PromotionCriteria int4,
  primary key (ElementID)
);

CREATE TABLE ProductOption (
  id bigserial,
  name varchar(255) not null,
  productId int8,
  position int4,
  primary key (id)
);

CREATE TABLE ProductOptionChoice (
  id bigserial,
  value varchar(255),
  priceChange varchar(255),
  itemCodeChange varchar(255),
  optionAmount int4,
  optionId int8,
  position int4,
  primary key (id)
);

CREATE TABLE ProductSettings (
  id int8 not null,
  pricesContainVat bool,
  commonPictureURL varchar(255),
  commonFileURL varchar(255),
  fileBaseURL varchar(255),
  defaultPictureReferenceURL varchar(255),
  defaultPictureUpload varchar(255),
  defaultPictureAlt varchar(255),
  useAmountRestrictions bool,
  keyForDirectLink varchar(255),
  stockRemovalPolicy int4,
  stockReturnPolicy int4,
  stockSalePolicy int4,
  stockHidePolicy int4,
  productRoundingPolicy int4,
  useOptionBasedVisibility bool,
  useAlarmTexts bool,
  useContractPricing bool,
  useScalingPicture1 bool,
  thumbnailWidthPicture1 int4,
  thumbnailHeightPicture1 int4,
  useScalingPicture2 bool,
  thumbnailWidthPicture2 int4,
  thumbnailHeightPicture2 int4,
  useScalingPicture3 bool,
  thumbnailWidthPicture3 int4,
  thumbnailHeightPicture3 int4,
  useScalingPicture4 bool,
  thumbnailWidthPicture4 int4,
  thumbnailHeightPicture4 int4,
  useScalingPicture5 bool,
  thumbnailWidthPicture5 int4,
  thumbnailHeightPicture5 int4,
  primary key (id)
);

CREATE TABLE ProductSettingsSearchedProperty (
  settingsId int8 not null,
  property varchar(255)
);

CREATE TABLE ProductType (
  id bigserial,
  code varchar(255) not null unique,
  name varchar(255),
  viewConfiguration text,
  primary key (id)
);

CREATE TABLE ProductTypeFieldLabel (
  productTypeId int8 not null,
  label varchar(255),
  field varchar(255) not null,
  primary key (productTypeId, field)
);

CREATE TABLE QuantityPricingRule (
  id bigserial,
  threshold int4,
  priceRule varchar(255),
  productId int8,
  position int4,
  primary key (id)
);

CREATE TABLE Question (
  id bigserial,
  discriminatorType int8 not null,
  typeId int8,
  clientMode varchar(255),
  customerEnabled bool,
  orderEnabled bool,
  required bool,
  usedInMatchingEnabled bool,
  collectionId int8,
  position int4,
  primary key (id)
);

CREATE TABLE QuestionCollection (
  id bigserial,
  name varchar(255) unique,
  primary key (id)
);

CREATE TABLE QuestionSetting (
  id bigserial,
  name varchar(255) not null,
  value text,
  questionVersionId int8,
  primary key (id)
);

CREATE TABLE QuestionValidator (
  id bigserial,
  discriminator varchar(255) not null,
  enabled bool,
  maxLength int4,
  minLength int4,
  whitelist text,
  questionId int8,
  primary key (id)
);

CREATE TABLE QuestionVersion (
  id bigserial,
  label text,
  questionId int8,
  position int4,
  primary key (id)
);

CREATE TABLE Recipient (
  id bigserial,
  type varchar(20) not null,
  email varchar(255),
  sent bool not null,
  customerId int8,
  orderId int8,
  csvVars text,
  sourceId int8,
  primary key (id)
);

CREATE TABLE Restriction (
  id bigserial,
  email varchar(255),
  sourceId int8,
  primary key (id)
);

CREATE TABLE Settings (
  ID bigserial,
  Value text,
  Theme int8 not null,
  Name varchar(255),
  Info text,
  primary key (ID),
  unique (Theme, Name)
);

CREATE TABLE Shopdata (
  ID bigserial,
  Name varchar(255),
  Name2 varchar(255),
  Address varchar(255),
  AddressSpecifier varchar(255),
  PostalCode varchar(255),
  City varchar(255),
  PostOffice varchar(255),
  Country varchar(255),
  Puh1 varchar(255),
  Puh2 varchar(255),
  Fax1 varchar(255),
  Fax2 varchar(255),
  Email1 varchar(255),
  Email2 varchar(255),
  Email4 varchar(255),
  WWW varchar(255),
  LYCode varchar(255),
  Account1 varchar(255),
  Account2 varchar(255),
  LogoUrl varchar(255),
  Field varchar(255),
  Sale varchar(255),
  Employees int8,
  FirmId int8,
  primary key (ID)
);

CREATE TABLE SourceContainer (
  id bigserial,
  creationTimestamp int8 not null,
  blacklistOn bool not null,
  customerCheckOn bool not null,
  userId int8,
  additionalEmailsId int8,
  additionalRestrictionsId int8,
  primary key (id)
);

CREATE TABLE SourceContainerCustomerGroup (
  containerId int8 not null,
  groupId int8 not null,
  primary key (containerId, groupId)
);

CREATE TABLE Theme (
  id bigserial,
  name varchar(255) not null unique,
  priceGroup int4,
  primary key (id)
);

CREATE TABLE TransactionHistoryItem (
  id bigserial,
  time timestamp,
  typeId int4,
  transactionStatusId int4,
  details text,
  transactionId int8,
  position int4,
  primary key (id)
);

CREATE TABLE Transport (
  ID bigserial,
  Name varchar(255) not null unique,
  Code varchar(255),
  Description text,
  Cost float8 not null,
  Position int4 not null,
  Active bool not null,
  External bool not null,
  Internal bool not null,
  vatCategoryId int8 not null,
  primary key (ID)
);

CREATE TABLE UserRight (
  userId int8 not null,
  accessZone varchar(40) not null,
  primary key (userId, accessZone)
);

CREATE TABLE Users (
  ID bigserial,
  UserID varchar(255) not null unique,
  Password varchar(255) not null,
  Name varchar(255),
  EMail varchar(255),
  GSM varchar(255),
  primary key (ID)
);

CREATE TABLE Vat (
  id bigserial,
  rate float8 not null,
  vatCategoryId int8,
  vatRegionId int8,
  primary key (id)
);

CREATE TABLE VatCategory (
  id bigserial,
  name varchar(100) not null unique,
  defaultRegionId int8 not null,
  primary key (id)
);

CREATE TABLE VatRegion (
  id bigserial,
  countryCodes text not null,
  name varchar(100) not null unique,
  primary key (id)
);

CREATE TABLE Visit (
  id bigserial,
  time timestamp not null,
  weekOfYear int4,
  dayOfMonth int4,
  dayOfWeek int4,
  hourOfDay int4,
  referer varchar(255),
  primary key (id)
);

CREATE TABLE Wishlist (
  id bigserial,
  name varchar(255),
  customerId int8,
  primary key (id)
);

CREATE TABLE WishlistItem (
  id bigserial,
  wishlistId int8,
  productItemCode varchar(255) not null,
  quantity int4 not null,
  selectedChoices text,
  primary key (id)
);

create index PricingContractItemCode on PricingContract (itemCode);
