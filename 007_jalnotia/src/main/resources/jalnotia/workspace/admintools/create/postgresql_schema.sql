-- Organization database for PostgreSQL, first cut: only the tables that the create path, the
-- admin tools, the installer and the admin login use. The full schema of the Hibernate mappings
-- replaces this file.
-- Names are unquoted, so PostgreSQL folds them to lower case. A serial column id of table T
-- makes the sequence t_id_seq that getSequenceQuery reads.

CREATE TABLE DatabaseVersion (
  version bigint PRIMARY KEY
);

CREATE TABLE Version (
  id serial PRIMARY KEY,
  build bigint NOT NULL,
  version varchar(20) NOT NULL,
  time timestamp NOT NULL,
  product varchar(50) NOT NULL
);

CREATE TABLE Options (
  ID serial PRIMARY KEY,
  Name varchar(255) NOT NULL UNIQUE,
  Info text,
  Value text
);

CREATE TABLE Settings (
  ID serial PRIMARY KEY,
  Name varchar(255) NOT NULL,
  Info text,
  Value text,
  Theme integer NOT NULL
);

CREATE TABLE OrderNumberSequence (
  id serial PRIMARY KEY
);

CREATE TABLE Users (
  ID serial PRIMARY KEY,
  UserID varchar(255) NOT NULL UNIQUE,
  Password varchar(255) NOT NULL
);

CREATE TABLE CustomerGroup (
  id serial PRIMARY KEY,
  name varchar(255) NOT NULL,
  themeId bigint
);

CREATE TABLE Customer (
  id serial PRIMARY KEY,
  primaryGroupId bigint
);

CREATE TABLE CustomerCustomerGroup (
  customerId bigint NOT NULL,
  groupId bigint NOT NULL
);
